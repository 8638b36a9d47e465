/*
 * Reads a comma-separated revision file and returns up to three of the latest lines for each
 * environment, as maps. getTagDetailsFromRvsnFile keys each line as buildenv_timestamp in a
 * TreeMap and walks the keys in descending order. It passes each kept line to FormJsonObject,
 * which appends one map to the shared result list.
 */
package sni.foundation.soa.jenkins;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

public class FetchApplTagDetails {
	/**
	 * Keys compare as strings, so lines with the same environment and normalised timestamp
	 * collapse into one, and the later line in the file wins. Any failure, including a missing
	 * file, reaches the caller wrapped in a RuntimeException.
	 */
	public List getTagDetailsFromRvsnFile(String RevisionFilePath,String Type) {		
		List RevisionList = new ArrayList();
		BufferedReader br=null;
		
		try {

			
			File revisionFile = new File(RevisionFilePath);

			br = new BufferedReader(new FileReader(revisionFile));

			String readLine = null;
			TreeMap ordermap=new TreeMap();
			while ((readLine = br.readLine()) != null) {

				String[] EachLineDetail = readLine.split(",");
				// Each line needs at least three comma-separated fields. With Type ALL it needs
				// five. A short line throws, and the catch hands the failure on to the caller.
				String buildenv=EachLineDetail[1];
				String deploytimestamp=EachLineDetail[2];
				
				// normalise the timestamp so that keys sort chronologically within an environment
				deploytimestamp=deploytimestamp.replaceAll("-", "");
				// A short value keeps its length because T becomes 0, while a value of 15 or more
				// characters simply loses the T.
				if(deploytimestamp.length()< 15)
				{
					deploytimestamp=deploytimestamp.replaceAll("T", "0");
				}
				else
					deploytimestamp=deploytimestamp.replaceAll("T", "");
				String Key=buildenv.concat("_").concat(deploytimestamp);
				ordermap.put(Key, readLine);
								
			}
			System.out.println("ordermap:"+ordermap);
			NavigableMap<String,Object> nmap=ordermap.descendingMap();
			
			System.out.println("nmap:"+nmap);
			// keep the three latest entries of each environment
			int i=0;
			String OldEnv="";
			for(Object key:nmap.keySet())
			{
			String Eachline = nmap.get(key).toString();
				String[] RevDetails = Eachline.split(","); //Spliting with , to get the exact details of Revisions
				String CurrEnv=RevDetails[1];
				if(i==0)
					OldEnv=CurrEnv;
				
				// The first environment keeps lines at i 0, 1 and 2. A later environment is set to
				// i 1 by the block below, then adds lines at 1 and 2, so it also keeps three.
				if((CurrEnv.compareTo(OldEnv)==0) && (i<=2))
				{
					
					System.out.println("##############");
					System.out.println("inside first compare");
					
					System.out.println("i:"+i);
					System.out.println("CurrEnv:"+CurrEnv);
					System.out.println("OldEnv:"+OldEnv);
					System.out.println("##############");					
					FormJsonObject(RevDetails,RevisionList,Type);
						
					i++;
				}
				
				
				// Fires only on a new environment's first line, because the block above never runs
				// when the environments differ.
				if(CurrEnv.compareTo(OldEnv)!=0)
				{
					i=1;
					System.out.println("+++++++++++++++");
					
					System.out.println("inside 2nd compare");
					System.out.println("i:"+i);
					System.out.println("CurrEnv:"+CurrEnv);
					System.out.println("CurrEnv:"+OldEnv);
					System.out.println("+++++++++++++++");
					OldEnv=CurrEnv;
					FormJsonObject(RevDetails,RevisionList,Type);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			System.out.println("Object Map Is: \n" + RevisionList);
		}
		return RevisionList;
		
	}
	
	
	/**
	 * Any Type other than ALL, ignoring case, yields only applicationtagname. A null Type throws
	 * NullPointerException.
	 */
	public void FormJsonObject(String[] RevDetails, List RevisionList, String Type)
	{
		HashMap objectmap = new HashMap<>();
		if(Type.equalsIgnoreCase("ALL"))
		{
		objectmap.put("applicationtagname", RevDetails[0]);
		objectmap.put("buildenv", RevDetails[1]);
		objectmap.put("deploytimestamp", RevDetails[2]);
		objectmap.put("status", RevDetails[3]);
		objectmap.put("tagcomment", RevDetails[4]);
		}
		
		else
			objectmap.put("applicationtagname", RevDetails[0]);
		RevisionList.add(objectmap);
	}

	public static void main(String[] args) {

		FetchApplTagDetails obj = new FetchApplTagDetails();
		// The returned list is discarded, so the result shows only through the finally block's
		// printout.
		obj.getTagDetailsFromRvsnFile(args.length > 0 ? args[0] : "C:\\Users\\jdoe\\Desktop\\Revision.txt","ALL");

	}
}
