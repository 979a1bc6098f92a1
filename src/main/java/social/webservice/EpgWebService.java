/*
 * Talks to a remote web service over HTTP POST for program guide data and user actions, and stores
 * downloaded guide data as UTF-8 text files, one value per line, under a local store directory.
 * DownLoadEpg drives a cascade: the province list feeds a per-province channel list, each channel
 * in that list feeds its own schedule file, and then the full channel list is saved, which
 * GetChannelList later reads back. Each Service.asmx reply is reduced by ParseXml to the text of
 * the root element's first child, and the download methods split that text on '~' into fields.
 * Server address, user id and location are read from shared preferences once, when getInstance
 * builds the shared instance. Check-in, comment and score uploads run on their own threads and
 * return before the server answers.
 */
package social.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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
import org.w3c.dom.NodeList;

public class EpgWebService {
	/**
	 * Holds the single shared instance; only getInstance sets it, and the constructor reads it to
	 * decide whether to load preferences.
	 */
	private static EpgWebService epg = null;
	/**
	 * Default server host, replaced by the "serverip" preference when that is set; every service
	 * URL is built from this field at call time.
	 */
	private String server_ip = "203.0.113.10";
	/**
	 * Directory prefix for all stored files; it ends with a separator because file names are
	 * appended to it directly, as in File_Store+tablename+".txt".
	 */
	private String File_Store = "/data/data/www.epgguide.example/";
	/**
	 * Sent as "uid" with check-ins, comments, scores, picture uploads and registration; loaded
	 * from preferences, with "0000" when the key is absent.
	 */
	private String user_id = "";
	/**
	 * Sent as "location" with check-ins and comments only.
	 */
	private String addr = "北京";

	/**
	 * Preferences and the store directory are loaded only while no shared instance exists, so an
	 * instance made with new after getInstance has run keeps the field defaults above.
	 */
	public EpgWebService(Context view){
		if(epg==null)
		{
			SharedPreferences pref = view.getSharedPreferences("ChinaEPG",Context.MODE_PRIVATE);
			user_id = pref.getString("user_id", "0000");
	    	addr = pref.getString("location","北京"); 
	    	// Falls back to the current field value, so a missing "serverip" keeps the built-in
	    	// host.
	    	server_ip = pref.getString("serverip", server_ip);
	    	if(this.avaiableMedia()==true)
	    	{
	    		// When external storage is mounted, the store moves to a directory under it; the
	    		// path ends with a separator for the same reason as the default.
	    		File_Store = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"shenkantv"+File.separator;
	    		File f = new File(File_Store);
	    		// mkdir creates only the last directory level; if the directory still does not
	    		// exist, later createNewFile calls throw inside the download methods' try blocks
	    		// and are logged there.
	    		if(f.exists()==false)
	    			f.mkdir();
	    	}
		}
	}
	
	/**
	 * Builds the shared instance on the first call; later calls ignore their Context, so
	 * preference changes made afterwards are not picked up.
	 */
	public static EpgWebService getInstance(Context view){
		if(epg==null)
		{
			epg = new EpgWebService(view);
		}
		return epg;
	}
	
	/**
	 * True only for the fully mounted state; a read-only mount reports a different state and
	 * leaves the internal default store in use.
	 */
	public boolean avaiableMedia() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	/**
	 * Rejects a path unless its canonical form lies strictly inside the store directory. The
	 * separator is appended because getCanonicalPath drops the trailing one, and it also stops a
	 * sibling directory whose name merely starts with the store name from matching. Example:
	 * File_Store+"../x.txt" resolves one level above the store, fails startsWith, and the
	 * IOException ends that download in its catch block.
	 */
	private File storeFile(String path) throws IOException {
		File f = new File(path);
		String base = new File(File_Store).getCanonicalPath();
		if (!f.getCanonicalPath().startsWith(base + File.separator))
			throw new IOException("File outside store: " + path);
		return f;
	}
	/**
	 * Path of the file most recently opened for writing; nested download calls overwrite it, but
	 * every method writes through its own local File.
	 */
	private String activity_file = "";
	/**
	 * Fetches one channel's schedule and rewrites <tablename>.txt with three lines per program:
	 * time, program name, day. Request and parse errors are logged, not thrown; only flushing or
	 * closing in finally can throw to the caller.
	 */
	public void GetChannelEPG(String tablename) throws IOException {
    	OutputStreamWriter re_out = null;
    	BufferedWriter re_outdata = null;
    	// start and end live outside the try so the catch can log where parsing stopped.
    	int start = 0;
		int end = 0;
		Log.d("GetEPG","GetEPG");
		try
		{
		
		    	String SERVER_URL ="http://"+server_ip+":8080/shenkantv/Service.asmx/GetChannelInfo";
		    	HttpPost request = new HttpPost(SERVER_URL);
		    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
		        params.add(new BasicNameValuePair("tablename", tablename));  
		        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
		        HttpResponse httpResponse = new DefaultHttpClient().execute(request);  
		        // Only 404 counts as failure; any other status, including server errors, has its
		        // body parsed.
		        if(httpResponse.getStatusLine().getStatusCode()!=404)  
		        { 
		        	String result = EntityUtils.toString(httpResponse.getEntity());
		        	String parseresult = ParseXml(result);
		        	activity_file = File_Store+tablename+".txt";
        	    	Log.d("Create File",activity_file);
        	    	File f_temp = storeFile(activity_file);
        	    	// The file is recreated empty on every run that reaches here, so a run that
        	    	// fails mid-parse leaves only the records written before the failure.
        	    	if(f_temp.exists()==false)
        	    	{
        	    		f_temp.createNewFile();
        	    	}
        	    	else
        	    	{
        	    		f_temp.delete();
        	    		f_temp.createNewFile();
        	    	}
        	    	re_out = new OutputStreamWriter(new FileOutputStream(f_temp), "UTF-8");
        	    	re_outdata = new BufferedWriter(re_out);
        	    	String time = "";
        	    	// Fields are searched from index start+1, so index 0 is never read as field
        	    	// text and the text is expected to open with '~'. Example: "~08:00~News~Mon"
        	    	// gives end 6 and time "08:00", then end 11 and name "News", then no further
        	    	// '~', so day runs to the end as "Mon"; start becomes 15, the next search
        	    	// returns -1, start becomes -1 and the loop stops.
        	    	while(true)
        	    	{
        	    		if(start == -1)
            			{
            				break ;
            			}
        	    		end = parseresult.indexOf('~', start+1);
            			if(end!=-1)
            			{
            				time = parseresult.substring(start+1, end);
            				re_outdata.write(time+"\n");
            				start = end;
            				//得到节目名字
            				end = parseresult.indexOf('~', start+1);
            				// If the name has no closing '~', end is -1 and substring throws; the
            				// catch logs start and end and the file keeps the earlier records.
            				String name = parseresult.substring(start+1, end);
            				re_outdata.write(name+"\n");
            				start = end;
            				//得到周
            				end = parseresult.indexOf('~', start+1);
            				// Only the day field may end the text without a trailing '~'; the time
            				// and name fields must each be closed by one.
            				if(end==-1)
        		        		end = parseresult.length();
            				String day= parseresult.substring(start+1, end);
            				re_outdata.write(day+"\n");
            		    }
            			// When no further '~' exists, end is -1 here, which ends the loop on the
            			// next pass.
            			start = end;
        	    	}
		        }
		  }
		  catch(Exception ex)
		  {
			  Log.d("GetEpg","Create Exception start = "+start+"end = "+end);
		  }
		 finally 
		 {
			 // re_out and re_outdata are assigned together, so a non-null re_out means both are
			 // open; closing the BufferedWriter also closes re_out, and an IOException here
			 // reaches the caller.
			 if(re_out!=null){
		    	  re_out.flush();
		    	  re_outdata.close();
		    	  re_out.close();
		      }
		 }
	}
    /**
     * Returns the node value of the root element's first child, which is its text when the root
     * begins with text. If the first child is an element, the result is null; if there is no
     * child, or parsing fails, the catch returns the exception message, possibly null. Callers
     * therefore cannot tell an error from a reply by type.
     */
    public String ParseXml(String result)
    {
    	String res = "";
    	try
    	{
    		DocumentBuilderFactory domfac;
    	    domfac = DocumentBuilderFactory.newInstance();
    	    // refuse DOCTYPE declarations where the parser supports it, so no external entities are resolved
    	    try {
    	    	domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    	    } catch (ParserConfigurationException ignored) {
    	    }
   		 	DocumentBuilder domBuilder;
			domBuilder = domfac.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8")); 	 
			Document dom = domBuilder.parse(is);
    		Element root = dom.getDocumentElement();
    		NodeList childNodes=root.getChildNodes();
    		// Only the first child is read, so a text value split across several nodes is cut at
    		// the first piece.
    		res = childNodes.item(0).getNodeValue();
    	}
		catch(Exception e)
		{
			// The raw reply is logged after the message to show what failed to parse.
			Log.d("ParseXml",e.getMessage()+result);
			res = e.getMessage();
		}
	 	 return res;
    }
	/**
	 * Fetches the channels of one province and rewrites <Province>.txt as pairs of lines, the
	 * channel name and then the second field. The schedule of each listed channel is downloaded
	 * before the next pair is read.
	 */
	private void GetProvinceChannelList(String Province) throws IOException
	{
		OutputStreamWriter re_out = null;
		BufferedWriter re_outdata = null;
		int start = 0;
		Log.d("GetEPG", "GetEPG");
		try
		{
			String SERVER_URL = "http://" + server_ip
					+ ":8080/shenkantv/Service.asmx/GetProChannelList";
			HttpPost request = new HttpPost(SERVER_URL);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("proname", Province));
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() != 404) 
			{
				String result = EntityUtils.toString(httpResponse.getEntity());
				String parseresult = ParseXml(result);
				activity_file = File_Store + Province + ".txt";
				Log.d("Create File", activity_file);
				File f_temp = storeFile(activity_file);
				if (f_temp.exists() == false)
				{
					f_temp.createNewFile();
				}
				else
				{
					f_temp.delete();
					f_temp.createNewFile();
				}
				re_out = new OutputStreamWriter(
						new FileOutputStream(f_temp), "UTF-8");
				re_outdata = new BufferedWriter(re_out);
				// Example "~c1~One~c2~Two": the first pass writes c1 and One and fetches schedule
				// c1. The second pass writes c2, finds no '~' after it, skips the second field,
				// fetches schedule c2, and then start becomes -1 and ends the loop. A last pair
				// without a trailing '~' therefore loses its second field.
				while (true) 
				{
					if (start == -1) {
						break;
					}
					int end = parseresult.indexOf('~', start + 1);
					if (end != -1) {
						String channelname = parseresult
								.substring(start + 1, end);
						re_outdata.write(channelname + "\n");
						start = end;
						end = parseresult.indexOf('~',
								start + 1);
						if (end != -1) {
							String cname = parseresult
									.substring(start + 1, end);
							re_outdata.write(cname + "\n");
							start = end;
						}
						// Called while this method's writer is still open; it writes a different
						// file, and the activity_file it changes is not read again here.
						GetChannelEPG(channelname);
						Log.d("GetProvinceList", "GetProvinceList "
								+ start);
					}
					start = end;
				}
			}
		}
		catch (Exception ex)
		{
			if(ex!=null)
				Log.d("GetProvinceList", ex.getMessage());
		} finally {
			if (re_out != null) {
				re_out.flush();
				re_outdata.close();
				re_out.close();
			}
		}
	}
	/**
	 * Fetches the province list and rewrites ProList.txt as pairs of lines, then fetches each
	 * province's channel list in turn. One call therefore walks the whole province, channel and
	 * schedule tree, with one request per node.
	 */
	private void GetProList() throws IOException
	{
		OutputStreamWriter write = null;
		BufferedWriter re_outdata = null;
		int start = 0;
		int end = 0;
		try {
			String SERVER_URL = "http://" + server_ip 
					+ ":8080/shenkantv/Service.asmx/GetProvinceList";
			HttpPost request = new HttpPost(SERVER_URL);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("proname", "123"));
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() != 404) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				String parseresult = ParseXml(result);
				Log.d("test", parseresult);
				activity_file = File_Store + "ProList" + ".txt";
				Log.d("Create File", activity_file);
				File f_temp = new File(activity_file);
				if (f_temp.exists() == false) {
					f_temp.createNewFile();
				} else {
					f_temp.delete();
					f_temp.createNewFile();
				}
				write = new OutputStreamWriter(
						new FileOutputStream(f_temp), "UTF-8");
				re_outdata = new BufferedWriter(write);
				while (true) {
					if (start == -1) {
						Log.d("GetEpg", "END CYCLE");
						break;
					}
					// Both fields of a pair must be closed by '~'; if the second is not, substring
					// gets end -1 and throws, and the remaining provinces are not fetched.
					end = parseresult.indexOf('~', start + 1);
					if (end != -1) {
						String name = parseresult.substring(start + 1, end);
						start = end;
						re_outdata.write(name + "\n");
						end = parseresult.indexOf('~', start + 1);
						String provincename = parseresult.substring(start + 1,
								end);
						start = end;
						re_outdata.write(provincename + "\n");
						// The first field of the pair is passed down, so it is both the request
						// parameter and the name of the file <name>.txt.
						GetProvinceChannelList(name);
					}
					start = end;
				}
			}
		} catch (Exception ex) {
			Log.d("GetEpg","Create Exception start = " + start + "end = " + end);
			if(ex!=null)
				Log.d("GetEpg", ex.getMessage());
		} finally {
			// Closing runs only when the writer was opened; an IOException from close reaches
			// DownLoadEpg.
			if (write != null) {
				re_outdata.close();
				write.close();
				Log.d("GetEpg", "END");
			}
		}
	}
    /**
     * Fetches every channel and rewrites ChannelList.txt with three lines per channel: name,
     * second name and port, the layout GetChannelList reads back.
     */
    public void GetAllChannelInfo() throws IOException
    {
    	OutputStreamWriter write = null;
    	BufferedWriter re_outdata = null;
    	int start = 0;
    	int end = 0;
		try
		{
	    	String SERVER_URL ="http://"+server_ip+":8080/shenkantv/Service.asmx/GetAllChanelInfo";
	    	HttpPost request = new HttpPost(SERVER_URL);
	    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
	        params.add(new BasicNameValuePair("test", "123"));  
	        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
	        HttpResponse httpResponse = new DefaultHttpClient().execute(request);  
	        if(httpResponse.getStatusLine().getStatusCode()!=404)  
	        {  
	        	String result = EntityUtils.toString(httpResponse.getEntity());
	        	String parseresult = ParseXml(result);
	        	Log.d("test",parseresult);
	        	activity_file = File_Store+"ChannelList" +".txt";
	        	Log.d("Create File",activity_file);
	        	File f_temp = new File(activity_file);
	        	if(f_temp.exists()==false)
	        	{
	        		f_temp.createNewFile();
	        	}
	        	else
	        	{
	        		f_temp.delete();
	        		f_temp.createNewFile();
	        	}
	        	write = new OutputStreamWriter(new FileOutputStream(f_temp), "UTF-8");
	        	re_outdata = new BufferedWriter(write);
	        	// Example "~c1~One~8001~": end 3 gives "c1", end 7 gives "One", end 12 gives
	        	// "8001"; start becomes 12, the next search from 13 returns -1, and the loop
	        	// stops.
	        	while(true)
	        	{
	        		if(start == -1)
        			{
	        			Log.d("GetEpg","END CYCLE");
        				break ;
        			}
	        		end = parseresult.indexOf('~', start+1);
        			if(end!=-1)
        			{
        				String channelname = parseresult.substring(start+1, end);
        				start = end;
        				re_outdata.write(channelname+"\n");
        				end = parseresult.indexOf('~', start+1);
        				String channelchinesename = parseresult.substring(start+1, end);
        				start = end;
        				// Every field, including the last port, must end with '~'; without it end
        				// is -1 and substring throws after the first two lines of that record are
        				// already written.
        				end = parseresult.indexOf('~', start+1);
        		        re_outdata.write(channelchinesename+"\n");
        		        String port= parseresult.substring(start+1, end);
        				re_outdata.write(port+"\n");
        		    }
        			start = end;
				}
	        }
		  }
		  catch(Exception ex)
		  {
			  Log.d("GetEpg", "Create Exception start = "+start+"end = "+end);
			  if(ex!=null)
				  Log.d("GetEpg", ex.getMessage());
		  }
		 finally 
		 {
			 if(write!=null){
				  re_outdata.close();
	    		  write.close();
				  Log.d("GetEpg","END");
			 }
		 }
    }
    /**
     * Downloads four images from the server with no port given, so HTTP's default port is used,
     * and saves them in the store. Remote image1 to image4 become movie0 to movie3. Any failure
     * stops the remaining downloads, and files already saved stay.
     */
    private void getmovie()
    {
    	try {
            String imgUrl = "http://"+server_ip+"//movie//image";
            for(int i = 0;i<4;i++)
            {
            		// i=0 fetches image1.jpg into movie0.jpg; i=3 fetches image4.jpg into
            		// movie3.jpg.
            		String url =imgUrl +(i+1) + ".jpg";
                    URL myFileUrl = new URL(url);
                    // 得到图片
                    // 保存图片
                    BufferedInputStream in = new BufferedInputStream(myFileUrl.openStream());
                    String sName = "movie"+i+".jpg";
                    File img = new File(File_Store+sName);
                    // FileOutputStream truncates an existing file, so older images are overwritten
                    // either way.
                    if(img.exists()==false)
                    {
                    	img.createNewFile();
                    }
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(img));
                    // Copies in 2048-byte chunks until read returns -1, writing only the bytes
                    // actually read each time.
                    byte[] buf = new byte[2048];
                    int length = in.read(buf);
                    while (length != -1) {
                         out.write(buf, 0, length);
                         length = in.read(buf);
                     }
                    in.close();
                    out.close();
            }
        	} catch (Exception e) {
                  e.printStackTrace();
            }
    }
    /**
     * Works like getmovie, but the remote and local indexes match: image0.jpg to image3.jpg become
     * tv0.jpg to tv3.jpg.
     */
    private void gettv()
    {
    	try {
            String imgUrl = "http://"+server_ip+"//tv//image";
            for(int i = 0;i<4;i++)
            {
            		String url =imgUrl +i + ".jpg";
                    URL myFileUrl = new URL(url);
                    // 得到图片
                    // 保存图片
                    BufferedInputStream in = new BufferedInputStream(myFileUrl.openStream());
                    String sName = "tv"+i+".jpg";
                    File img = new File(File_Store+sName);
                    if(img.exists()==false)
                    {
                    	img.createNewFile();
                    }
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(img));
                    byte[] buf = new byte[2048];
                    int length = in.read(buf);
                    while (length != -1) {
                         out.write(buf, 0, length);
                         length = in.read(buf);
                     }
                    in.close();
                    out.close();
            }
        	} catch (Exception e) {
                  e.printStackTrace();
            }
    }
    /**
     * Runs both downloads in order on the calling thread; each catches its own exceptions, so a
     * failure in the first does not stop the second.
     */
    public void makeImg()
    {
    	getmovie();
    	gettv();
    }
    /**
     * Posts a check-in on a new thread and returns true at once, so the return value says nothing
     * about the server; the reply is parsed and dropped. The final parameters are captured by the
     * thread, while user_id and addr are read when the thread runs.
     */
    public boolean checkin(final String proname,final String Channel, final String channeltime, final String day, final String name, final String channelname)
    {
    	new Thread(){public void run()
		{
			try
			{
				String SERVER_URL ="http://"+server_ip+":8080/shenkantv/Service.asmx/Checkin";
		    	HttpPost request = new HttpPost(SERVER_URL);
		    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		    	params.add(new BasicNameValuePair("proname", proname)); 
		        params.add(new BasicNameValuePair("channelName", Channel));
		        params.add(new BasicNameValuePair("channeltime", channeltime));
		        params.add(new BasicNameValuePair("uid", user_id));
		        params.add(new BasicNameValuePair("location", addr));
		        params.add(new BasicNameValuePair("day", day));
		        params.add(new BasicNameValuePair("name", name));
		        params.add(new BasicNameValuePair("channelcname", channelname));
		        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
		        HttpResponse httpResponse = new DefaultHttpClient().execute(request);  
		        if(httpResponse.getStatusLine().getStatusCode()!=404)  
		        {  
		        	String result = EntityUtils.toString(httpResponse.getEntity());
		        	ParseXml(result);
		        }
			}
			catch(Exception e)
    		{
    			Log.d("GetEpg",e.getMessage());
    		}
		}}.start();
    	return true;
    }
    /**
     * Sends the same fields as checkin to the comment endpoint, again on its own thread with an
     * immediate true; failures are logged with an empty message.
     */
    public boolean comment(final String proname,final String Channel, final String channeltime, final String day, final String name, final String channelname)
    {
    	new Thread(){public void run()
		{
			try
			{
				String SERVER_URL ="http://"+server_ip+":8080/shenkantv/Service.asmx/comment";
		    	HttpPost request = new HttpPost(SERVER_URL);
		    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		        params.add(new BasicNameValuePair("proname", proname)); 
		        params.add(new BasicNameValuePair("channelName", Channel));
		        params.add(new BasicNameValuePair("channeltime", channeltime));
		        params.add(new BasicNameValuePair("uid", user_id));
		        params.add(new BasicNameValuePair("location", addr));
		        params.add(new BasicNameValuePair("day", day));
		        params.add(new BasicNameValuePair("name", name));
		        params.add(new BasicNameValuePair("channelcname", channelname));
		        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
		        HttpResponse httpResponse = new DefaultHttpClient().execute(request);  
		        if(httpResponse.getStatusLine().getStatusCode()!=404)  
		        {  
		        	String result = EntityUtils.toString(httpResponse.getEntity());
		        	ParseXml(result);
		        }
			}
			catch(Exception e)
    		{
    			Log.d("tet","");
    		}
		}}.start();
    	return true;
    }
    /**
     * Reads ChannelList.txt back three lines at a time, adding the first to mChannelList and the
     * second to mChannleChineselist and dropping the port, so both lists grow in step. A missing
     * file or a read error stops silently, leaving what was added so far.
     */
    public void GetChannelList(ArrayList<String> mChannelList,ArrayList<String> mChannleChineselist)
	{
    	try
    	{
    		String fileName = File_Store+"ChannelList" +".txt";
        	File f = new File(fileName);
	        InputStreamReader read = new InputStreamReader(new FileInputStream(f),"UTF-8");
	        BufferedReader reader = new BufferedReader(read);
	        while(true)
	        {
	        	String name = reader.readLine();
	        	if(name == null)
	        		break ;
	        	mChannelList.add(name);
	        	name = reader.readLine();
	        	// If the file ends right after a name, readLine returns null and null is added
	        	// here, which keeps the two lists aligned by index.
	        	mChannleChineselist.add(name);
	        	reader.readLine();
	        }
    	}
        catch (Exception e)
        {
        	
        }
	}
    /**
     * Posts a score on a new thread and returns true immediately; programme is sent as "proname"
     * and day as "currentday", and uid is read when the thread runs.
     */
    public boolean upload_score(final String channel, final String programme, final String time, final String score, final String day)
    {
    	new Thread(){public void run()
		{
			try {
				String SERVER_URL ="http://"+server_ip+":8080/shenkantv/Service.asmx/upload_socre";
		    	HttpPost request = new HttpPost(SERVER_URL);
		    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
		        params.add(new BasicNameValuePair("proname", programme)); 
		        params.add(new BasicNameValuePair("channelName", channel));
		        params.add(new BasicNameValuePair("channeltime", time));
		        params.add(new BasicNameValuePair("score", score));
		        params.add(new BasicNameValuePair("currentday", day));
		        params.add(new BasicNameValuePair("uid",user_id));
		        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
		        HttpResponse httpResponse = new DefaultHttpClient().execute(request);  
		        if(httpResponse.getStatusLine().getStatusCode()!=404)  
		        {  
		        	String result = EntityUtils.toString(httpResponse.getEntity()); 
		        	ParseXml(result);
		        }
			} catch (Exception e) {
				Log.d("comment Error",e.getMessage());
			}
		}}.start();
    	return true;
    }
    /**
     * Sends head_picture as a form field with the user id and returns true only when the parsed
     * reply is exactly "OK". A 404, any exception, or a null parse result, whose equals call
     * throws and is caught, all give false.
     */
    public boolean upload_picture(String head_picture)
    {
    	String parseresult;
    	try {
    		
    		String SERVER_URL ="http://"+server_ip+":8080/shenkantv/Service.asmx/upload";
	    	HttpPost request = new HttpPost(SERVER_URL);
	    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
	        params.add(new BasicNameValuePair("content", head_picture));
	        params.add(new BasicNameValuePair("uid",user_id));
	        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
	        HttpResponse httpResponse = new DefaultHttpClient().execute(request);  
	        if(httpResponse.getStatusLine().getStatusCode()!=404)  
	        {  
	        	String result = EntityUtils.toString(httpResponse.getEntity()); 
	        	parseresult = ParseXml(result);
	        	if(parseresult.equals("OK"))
	        		return true;
	        	else
	        		return false;
	        }
		} catch (Exception e) {
			return false;
		}
    	return false;
    }
    /**
     * Sends the registration fields and returns the parsed reply. "0000" comes back on 404 or on
     * an exception before parsing, while an XML failure returns the parser's error message
     * instead.
     */
    public String upload(String email,String imei,String token,String tokensecret,String name)
    {
    	String parseresult= "0000";
    	try {
    		// The token and its secret go over TLS.
    		String SERVER_URL ="https://"+server_ip+":8080/shenkantv/Service.asmx/Reister";
	    	HttpPost request = new HttpPost(SERVER_URL);
	    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	        params.add(new BasicNameValuePair("email", email));
	        params.add(new BasicNameValuePair("imei",imei));
	        params.add(new BasicNameValuePair("uid",user_id));
	        params.add(new BasicNameValuePair("token", token));
	        params.add(new BasicNameValuePair("tokensecret",tokensecret));
	        params.add(new BasicNameValuePair("name",name));
	        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
	        HttpResponse httpResponse = new DefaultHttpClient().execute(request);  
	        if(httpResponse.getStatusLine().getStatusCode()!=404)  
	        {  
	        	String result = EntityUtils.toString(httpResponse.getEntity());
	        	
	        	parseresult = ParseXml(result);
	        	
	        }
	        else
	        {
	        	parseresult="0000";
	        }
		} catch (Exception e) {
			
		}
    	return parseresult;
    }
    /**
     * Asks for the top five by score and returns the parsed reply text; the string "false" marks a
     * 404 or an exception, so callers must compare text.
     */
    public String get_popular()
    {
    	try {
    		String SERVER_URL ="http://"+server_ip+":8080/shenkantv/Service.asmx/get_max_socre";
	    	HttpPost request = new HttpPost(SERVER_URL);
	    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	        params.add(new BasicNameValuePair("count", "5"));
	        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
	        HttpResponse httpResponse = new DefaultHttpClient().execute(request);  
	        if(httpResponse.getStatusLine().getStatusCode()!=404)  
	        {  
	        	String result = EntityUtils.toString(httpResponse.getEntity());
	        	String parseresult = ParseXml(result);
	        	return parseresult;
	        }
		} catch (Exception e) {
			Log.d("comment Error",e.getMessage());
		}
    	return "false";
    }
    /**
     * Works like get_popular, but asks the check-in endpoint.
     */
    public String get_checkin()
    {
    	try {
    		String SERVER_URL ="http://"+server_ip+":8080/shenkantv/Service.asmx/get_max_checkin";
	    	HttpPost request = new HttpPost(SERVER_URL);
	    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	        params.add(new BasicNameValuePair("count", "5"));
	        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
	        HttpResponse httpResponse = new DefaultHttpClient().execute(request);  
	        
	        
	        if(httpResponse.getStatusLine().getStatusCode()!=404)  
	        {  
	        	String result = EntityUtils.toString(httpResponse.getEntity());
	        	String parseresult = ParseXml(result);
	        	return parseresult;
	        }	        	
		} catch (Exception e) {
			Log.d("comment Error",e.getMessage());
			
		}
    	return "false";
    }
    /**
     * Works like get_popular, but asks the comment endpoint.
     */
    public String get_comment()
    {
    	try {
    		String SERVER_URL ="http://"+server_ip+":8080/shenkantv/Service.asmx/get_max_comment";
	    	HttpPost request = new HttpPost(SERVER_URL);
	    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	        params.add(new BasicNameValuePair("count", "5"));
	        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
	        HttpResponse httpResponse = new DefaultHttpClient().execute(request);  
	        if(httpResponse.getStatusLine().getStatusCode()!=404)  
	        {  
	        	String result = EntityUtils.toString(httpResponse.getEntity()); 
	        	String parseresult = ParseXml(result);
	        	return parseresult;
	        }
		} catch (Exception e) {
			Log.d("comment Error",e.getMessage());
		}
    	return "false";
    }
    /**
     * Runs the full guide download on the calling thread, the province cascade first and then the
     * channel list. It returns false only when an exception escapes, which can happen only while
     * the called methods close files in their finally blocks, since their request and parse errors
     * are caught and logged inside.
     */
    public boolean DownLoadEpg()
    {
    	try {
			GetProList();
			GetAllChannelInfo();
		} catch (Exception e) {
			return false;
		}
    	return true;
    }
}
