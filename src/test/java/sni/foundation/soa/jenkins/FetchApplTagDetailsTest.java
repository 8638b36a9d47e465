/*
 * Tests FetchApplTagDetails against small comma-separated revision files, each line holding tag
 * name, environment, timestamp, status and comment. Each test writes lines with write, then either
 * runs main and checks its last printed line or calls getTagDetailsFromRvsnFile and compares the
 * result with lists built by tags.
 */
package sni.foundation.soa.jenkins;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FetchApplTagDetailsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String[] FOUR_DEV_TWO_QA = {
		"d1,DEV,2017-06-17T101500,SUCCESS,dev one",
		"d2,DEV,2017-06-18T101500,SUCCESS,dev two",
		"d3,DEV,2017-06-19T101500,FAILED,dev three",
		"d4,DEV,2017-06-20T101500,SUCCESS,dev four",
		"q1,QA,2017-06-18T101500,SUCCESS,qa one",
		"q2,QA,2017-06-19T101500,SUCCESS,qa two" };

	/**
	 * Each call creates a new file, which the TemporaryFolder rule deletes after the test.
	 */
	private String write(String... lines) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), Arrays.asList(lines));
		return file.getPath();
	}

	/**
	 * Builds the expected result for type TAG: one single-key map per tag name, in the given
	 * order.
	 */
	private List tags(String... names) {
		List list = new ArrayList();
		for (String name : names)
			list.add(Collections.singletonMap("applicationtagname", name));
		return list;
	}

	@Test
	public void programPrintsThreeNewestRowsOfEachEnvironmentWithAllFields() throws Exception {
		String file = write(FOUR_DEV_TWO_QA);
		List expected = new ArrayList();
		// Rows q2, q1, d4, d3, d2: QA before DEV, newest first, with d1 dropped as the
		// fourth-newest DEV row.
		for (int line : new int[] { 5, 4, 3, 2, 1 }) {
			String[] f = FOUR_DEV_TWO_QA[line].split(",");
			HashMap row = new HashMap();
			row.put("applicationtagname", f[0]);
			row.put("buildenv", f[1]);
			row.put("deploytimestamp", f[2]);
			row.put("status", f[3]);
			row.put("tagcomment", f[4]);
			expected.add(row);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Redirects standard output so that main's printing can be captured; the finally block
		// restores it even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			FetchApplTagDetails.main(new String[] { file });
		} finally {
			System.setOut(console);
		}
		// Only the last printed line is compared; \R splits on any kind of line break.
		String[] printed = out.toString().trim().split("\\R");
		assertEquals(expected.toString(), printed[printed.length - 1]);
	}

	@Test
	public void otherTypeReturnsTagNamesOnly() throws Exception {
		assertEquals(tags("q2", "q1", "d4", "d3", "d2"),
				new FetchApplTagDetails().getTagDetailsFromRvsnFile(write(FOUR_DEV_TWO_QA), "TAG"));
	}

	@Test
	public void paddedHourSortsNewestFirstAndLaterDuplicateWins() throws Exception {
		// "early" has an unpadded hour yet must sort after "late"; "old" and "new" share
		// environment and timestamp, and only the later line is kept.
		String file = write(
				"late,DEV,2017-06-20T103000,SUCCESS,c",
				"early,DEV,2017-06-20T93000,SUCCESS,c",
				"old,QA,2017-06-20T103000,SUCCESS,c",
				"new,QA,2017-06-20T103000,SUCCESS,c");
		assertEquals(tags("new", "late", "early"), new FetchApplTagDetails().getTagDetailsFromRvsnFile(file, "TAG"));
	}

	@Test(expected = RuntimeException.class)
	public void shortLineFailsTheCall() throws Exception {
		// The middle line has only three fields, which must fail the whole call rather than skip
		// that line.
		String file = write("d1,DEV,2017-06-20T101500,SUCCESS,c", "d2,DEV,2017-06-21T101500", "q1,QA,2017-06-20T101500,SUCCESS,c");
		new FetchApplTagDetails().getTagDetailsFromRvsnFile(file, "ALL");
	}
}
