/*
 * Reads a local text file of programme entries and groups them by channel into a static map that
 * every instance shares. The constructor decides which directory to read from and resets the
 * shared maps. analysis() then fills AllProlist from the file, one entry per line. Any exception
 * ends the read, and lines already parsed stay in the map.
 */
package social.webservice;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnalysisFile {

	public static class EPG {
		public String time;
		public String name;
		public String day;

		public EPG(String time, String name, String day) {
			this.time = time;
			this.name = name;
			this.day = day;
		}
	}

	/**
	 * Every constructor call empties this shared map, so entries from an earlier analysis() are
	 * gone once a new AnalysisFile is created.
	 */
	public static Map<String, ArrayList<EPG>> AllProlist = null;
	private String file_store = "/data/data/social.com/";
	private String filename = "allprolist.txt";
	public static Map<String, ArrayList<String>> Province;

	public AnalysisFile() {	
		// With external storage mounted, the 'shenkantv' folder on it replaces the internal
		// default directory.
		if (avaiableMedia()) {
			file_store = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "shenkantv"
					+ File.separator;
		}
		if (AllProlist == null) {
			AllProlist = new HashMap<String, ArrayList<EPG>>(300);
		} else {
			AllProlist.clear();
		}
		if (Province == null)
			Province = new HashMap<String, ArrayList<String>>();
	}

	public boolean avaiableMedia() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public void analysis() {

		String content = null;
		try {
			String fileName = file_store + filename;
			File f = new File(fileName);
			InputStreamReader read = new InputStreamReader(new FileInputStream(
					f), "UTF-8");
			BufferedReader reader = new BufferedReader(read);
			// each line: time#channel#name#day
			while ((content = reader.readLine()) != null) {
				// info[1] is the map key, and fields 0, 2 and 3 form the EPG. "20:00#ch1#News#Mon"
				// appends EPG("20:00","News","Mon") to the "ch1" list. A line with fewer than four
				// fields throws here and stops the loop.
				String[] info = content.split("#");
				if (AllProlist.containsKey(info[1])) {
					AllProlist.get(info[1]).add(
							new EPG(info[0], info[2], info[3]));
				} else {
					ArrayList<EPG> channel = new ArrayList<EPG>(20);
					EPG channelpro = new EPG(info[0], info[2], info[3]);
					channel.add(channelpro);
					AllProlist.put(info[1], channel);
				}
			}

		} catch (Exception e) {
		}
	}

}
