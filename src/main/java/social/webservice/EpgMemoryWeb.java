/*
 * Downloads programme-guide data from an HTTP service on a configurable host and caches it in
 * static maps shared across instances, plus eight images saved to storage. DownLoadEpg drives the
 * sequence. It first creates or empties both maps, because the fetch methods put into them without
 * creating them. GetProList fetches the province list and, for each province, calls
 * GetProvinceChannelList. That method fetches the province's '~'-separated channel text and calls
 * GetChannelEPG once per channel. Every response body goes through ParseXml, which keeps only the
 * root element's first child text. GetAllChannelInfo and makeImg run afterwards.
 */
package social.webservice;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EpgMemoryWeb {

	public static class ProvinceList {
		public ProvinceList(String cname, String Province, String Prolist) {
			this.cname = cname;
			this.Province = Province;
			this.Prolist = Prolist;
		}

		public String cname;
		public String Province;
		public String Prolist;
	}

	public static class Programme {
		public Programme(String cname, String ChannelName, String Prolist) {
			this.cname = cname;
			this.ChannelName = ChannelName;
			this.Prolist = Prolist;
		}

		public String cname;
		public String ChannelName;
		public String Prolist;
	}

	private String server_ip = "203.0.113.10";
	/**
	 * Used only when external storage is not mounted at construction.
	 */
	private String File_Store = "/data/data/www.shenkan.tv/";

	public static EpgMemoryWeb epg = null;
	public static Map<String, Programme> AllInformation = null;
	public static Map<String, ProvinceList> AllProlist = null;
	public static String channelList = null;
	public ArrayList<ProvinceList> ProvinceList = null;
	/**
	 * Overwritten by each channel that GetProvinceChannelList parses, so it holds only the last
	 * one.
	 */
	public Programme Information = null;

	public EpgMemoryWeb(Context view) {
		// The "serverip" entry in the "ChinaEPG" preferences replaces the default host when
		// present.
		server_ip = view.getSharedPreferences("ChinaEPG", Context.MODE_PRIVATE)
				.getString("serverip", server_ip);
		if (avaiableMedia()) {
			File_Store = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "shenkantv"
					+ File.separator;
			File f = new File(File_Store);
			// mkdir creates only the last directory level.
			if (!f.exists()) {
				f.mkdir();
			}
		}
	}

	public boolean avaiableMedia() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the parsed schedule text for one table name, or null on a 404 response or on any
	 * exception, since the catch leaves parseresult at null.
	 */
	private String GetChannelEPG(String tablename) throws IOException {
		String parseresult = null;
		try {
			String SERVER_URL = "http://" + server_ip
					+ ":8080/shenkantv/Service.asmx/GetChannelInfo";
			HttpPost request = new HttpPost(SERVER_URL);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("tablename", tablename));
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			// Only 404 counts as failure. Any other status, such as 500, still has its body handed
			// to ParseXml.
			if (httpResponse.getStatusLine().getStatusCode() != 404) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				parseresult = ParseXml(result);
			} else {
				parseresult = null;
			}
		} catch (Exception e) {
		}
		return parseresult;
	}

	/**
	 * Returns the value of the root element's first child, so "<string>~a~b~</string>" yields
	 * "~a~b~". On any failure it returns the exception message instead, which callers cannot tell
	 * apart from data.
	 */
	public String ParseXml(String result) {
		String res = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			try {
				// Rejecting DOCTYPE declarations and not expanding entities stops the parser from
				// loading DTDs or external entities. Parsers without this feature throw, and that
				// is ignored.
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException unsupported) {
				// parser does not support this feature
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
			Document dom = builder.parse(is);
			Element elem = dom.getDocumentElement();
			// If the first child is an element rather than text, getNodeValue returns null.
			res = elem.getChildNodes().item(0).getNodeValue();
		} catch (Exception e) {
			Log.d("ParseXml", e.getMessage() + result);
			res = e.getMessage();
		}
		return res;
	}

	/**
	 * Returns the raw '~' text, which becomes ProvinceList.Prolist and is parsed again in LocalTV.
	 * Each channel found costs one more request through GetChannelEPG.
	 */
	private String GetProvinceChannelList(String Province) throws IOException {

		int start = 0;
		int end = 0;
		String parseresult = "";
		try {
			final String SERVER_URL = "http://" + server_ip
					+ ":8080/shenkantv/Service.asmx/GetProChannelList";
			HttpPost request = new HttpPost(SERVER_URL);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("proname", Province));
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			if (httpResponse.getStatusLine().getStatusCode() != 404) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				parseresult = ParseXml(result);

				// entries are separated by '~'
				while (start != -1) {
					end = parseresult.indexOf('~', start + 1);
					if (end != -1) {
						String channelname = parseresult.substring(start + 1,
								end);
						start = end;
						end = parseresult.indexOf('~', start + 1);
						String cname = "";
						// With no closing '~' the channel is still stored, with an empty cname.
						if (end != -1) {
							cname = parseresult.substring(start + 1, end);
							start = end;
						}
						Information = new Programme(cname, channelname,
								GetChannelEPG(channelname));
						AllInformation.put(channelname, Information);
						Log.d("GetProvinceList", "GetProvinceList " + start);
					}
					start = end;
				}
			}
		} catch (Exception e) {
			if (e != null) {
				Log.d("GetProvinceList", e.getMessage());
			}
		}
		return parseresult;
	}

	/**
	 * Fetches the province list as '~'-separated pairs. The first field of each pair is both the
	 * map key and ProvinceList.Province, and the second goes into cname.
	 */
	private void GetProList() throws IOException {
		int start = 0;
		int end = 0;
		try {
			String SERVER_URL = "http://" + server_ip
					+ ":8080/shenkantv/Service.asmx/GetProvinceList";
			HttpPost request = new HttpPost(SERVER_URL);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("proname", "123"));
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			if (httpResponse.getStatusLine().getStatusCode() != 404) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				String parseresult = ParseXml(result);

				Log.d("test", parseresult);
				while (start != -1) {
					end = parseresult.indexOf('~', start + 1);

					if (end != -1) {
						String name = parseresult.substring(start + 1, end);
						start = end;
						end = parseresult.indexOf('~', start + 1);

						// Unlike GetProvinceChannelList, end is not checked here. An unpaired
						// trailing field makes substring throw, and the catch logs start and end,
						// keeping the provinces already stored.
						String provincename = parseresult.substring(start + 1,
								end);
						start = end;
						// get channel list from province
						ProvinceList PrList = new ProvinceList(provincename,
								name, GetProvinceChannelList(name));
						AllProlist.put(name, PrList);
					}
					start = end;
				}
				Log.d("GetEpg", "END CYCLE");
			}
		} catch (Exception e) {
			Log.d("GetEpg", "Create Exception start = " + start + "end = " + end);
			if (e != null) {
				Log.d("GetEpg", e.getMessage());
			}
		}
	}

	/**
	 * Stores the whole parsed channel text in the static channelList. On 404 or an error the
	 * previous value remains.
	 */
	public void GetAllChannelInfo() throws IOException {
		try {
			String SERVER_URL = "http://" + server_ip
					+ ":8080/shenkantv/Service.asmx/GetAllChanelInfo";
			HttpPost request = new HttpPost(SERVER_URL);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("test", "123"));
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			if (httpResponse.getStatusLine().getStatusCode() != 404) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				channelList = ParseXml(result);
				Log.d("test", channelList);
			}
		} catch (Exception e) {
			if (e != null) {
				Log.d("GetEpg", e.getMessage());
			}
		}

	}

	/**
	 * Saves remote image1 to image4 from the movie path as movie0 to movie3, so the file number is
	 * one less than the URL number. The first failure stops the remaining downloads.
	 */
	private void getmovie() {
		try {
			URL url = null;
			String imgUrl = "http://" + server_ip + ":8080//movie//image";
			for (int i = 0; i < 4; i++) {
				url = new URL(imgUrl + (i + 1) + ".jpg");
				BufferedInputStream in = new BufferedInputStream(url
						.openStream());
				String sName = "movie" + i + ".jpg";
				File img = new File(File_Store + sName);
				if (!img.exists())
					img.createNewFile();
				BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(img));
				int length = -1;
				byte[] buf = new byte[2048];
				while ((length = in.read(buf)) != -1) {
					out.write(buf, 0, length);
				}
				in.close();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike getmovie, the URL number and the file number match: image0 to image3 are saved as tv0
	 * to tv3.
	 */
	private void gettv() {
		try {
			URL url = null;
			String imgUrl = "http://" + server_ip + ":8080//tv//image";
			for (int i = 0; i < 4; i++) {
				url = new URL(imgUrl + i + ".jpg");

				BufferedInputStream in = new BufferedInputStream(url
						.openStream());
				String sName = "tv" + i + ".jpg";
				File img = new File(File_Store + sName);
				if (!img.exists())
					img.createNewFile();
				BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(img));
				int length = -1;
				byte[] buf = new byte[2048];
				while ((length = in.read(buf)) != -1) {
					out.write(buf, 0, length);
				}
				in.close();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each helper catches its own errors, so a failed movie download does not prevent the tv
	 * images.
	 */
	public void makeImg() {
		getmovie();
		gettv();
	}

	/**
	 * The called methods catch their own exceptions, so a true result means the sequence ran, not
	 * that any data arrived.
	 */
	public boolean DownLoadEpg() {
		boolean ok = false;
		try {
			if (AllInformation == null) {
				AllInformation = new HashMap<String, Programme>(400);
			} else {
				AllInformation.clear();
			}
			if (AllProlist == null) {
				AllProlist = new HashMap<String, ProvinceList>(40);
			} else {
				AllProlist.clear();
			}
			GetProList();
			GetAllChannelInfo();
			makeImg();
			ok = true;
		} catch (Exception e) {
		}

		return ok;
	}
}
