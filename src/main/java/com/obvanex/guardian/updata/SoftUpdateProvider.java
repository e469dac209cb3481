/*
 * Checks a remote service for a newer build of the app and downloads the new APK into the app's
 * private files directory, sending progress to a Handler. checkVersion reads the installed
 * versionCode, posts to the version endpoint and parses a two-level JSON reply into a
 * SoftUpdateData, which it also stores in SoftUpdataSession. downApk streams the file in 1 KB
 * chunks and sends percent messages to proHandler. It polls breakDownApkFlag between steps so
 * another caller can cancel, and returns 1 for success, 2 for bad arguments or a protocol error, 3
 * for an I/O error, and 4 for a cancel or a non-200 reply.
 */
package com.obvanex.guardian.updata;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obvanex.guardian.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftUpdateProvider {
	private static final String TAG = "SoftUpdateProvider";
	public static final String DEFAULT_FILE_SERVERURL ="http://service.updates.example:8080/ckapi/api/client/version";
	public static final String apkPath = "";
	/**
	 * Set to true from outside to cancel downApk, which checks it before connecting, after opening
	 * the connection, after each chunk and after the loop, and clears it whenever it acts on it.
	 */
	public boolean breakDownApkFlag = false;
	public boolean breakDownHotCardApkFlag = false;
	private static final String apkName = "guardian.apk";
	private static final String packetName = "com.obvanex.guardian";
	private static final String strHead = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String strStart = "<root>";
	private static final String strEnd = "</root>";

	/**
	 * Receives SoftUpdateManager.HANDLER_PROGRESS messages whose arg1 is the download percent.
	 */
	public Handler proHandler;
	static int process = 0;
	/**
	 * Set by downApk from whether the external storage root is writable; the download itself goes
	 * to the internal files directory either way.
	 */
	boolean sdcanWrite = false;



	/**
	 * Only the handler is kept; the context is passed again to each method that needs it.
	 */
	public SoftUpdateProvider(Context aCtx, Handler aProHandler) {
		this.proHandler = aProHandler;
	}

	/**
	 * Returns the versionCode of the fixed package name, or -1 when it is not installed, which
	 * checkVersion treats as a reason to stop.
	 */
	public static int getVerCode(Context context) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(packetName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return verCode;
	}

	/**
	 * Returns an empty string when the package is not found.
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(packetName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return verName;
	}

	/**
	 * Sends a GET with a 3 s connect and a 5 s read timeout and does not check the status code. It
	 * reads the body as UTF-8 lines and appends "\n" after each one, so a body of "a" comes back
	 * as "a\n". A null or empty URL returns "" without any request.
	 */
	public static String getContent(String aRealUrl) throws Exception {
		if (aRealUrl == null || "".equals(aRealUrl)) {
			return "";
		}
		StringBuilder tSB = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpResponse response = client.execute(new HttpGet(aRealUrl));
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			BufferedReader tBufferedReader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"),
					8192);
			try {
				String tData = "";
				while ((tData = tBufferedReader.readLine()) != null) {
					tSB.append(tData + "\n");
				}
			} finally {
				tBufferedReader.close();
			}
		}
		return tSB.toString();
	}

	/**
	 * Each failure path returns null: a null context, a missing package, a non-200 status, an
	 * empty body, a ret other than "0001", an unusable newClient or a JSON error. Network
	 * exceptions are logged and fall through to the final return while mSoftUpdateData is still
	 * null.
	 */
	public static SoftUpdateData checkVersion(Context aCtx) {
		if (aCtx == null)
			return null;
		Log.v(TAG, "checkVersion ");
		SoftUpdateData mSoftUpdateData = null;

		String strChkVersion = "http://service.versions.example/ckapi/api/client/version?";
		Log.v(TAG, "strChkVersion = " + strChkVersion);

		int versionCode = getVerCode(aCtx);
		Log.v(TAG, "versionCode = " + versionCode);
		if (versionCode == -1)
			return null;

		// The POST carries no body; versionCode is used only for the -1 check above.
		HttpPost httpRequest = new HttpPost(strChkVersion);

		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.e(TAG, "strResult = " + strResult);

                if(StringUtil.isEmpty(strResult)){
                    return null;
                }

                String newClientString = null;
                try{
                    // The outer object holds a status in "ret". Only "0001" continues, with the
                    // update details under "newClient".
                    JSONObject jsonObject1 = new JSONObject(strResult);
                    String retString = jsonObject1.getString("ret");
                    Log.v(TAG, "jsonObject1 get ret = " + retString);
                    if("0001".equals(retString)){
                        Log.v(TAG, "0001");
                        newClientString = jsonObject1.getString("newClient");
                        Log.v(TAG, "newClientString = " + newClientString);

                        if(StringUtil.isEmpty(newClientString)){
                            return null;
                        }
                        // getString on a JSON null yields the text "null", so this catches an
                        // explicit null value.
                        if("null".equals(newClientString)){
                            return null;
                        }
                    } else if("0002".equals(retString)){
                        Log.v(TAG, "0004");
                        return null;
                    } else {
                        return null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

                try {
                    // newClient was read as a string, so it is parsed a second time. getString
                    // also turns a nested object into its JSON text, so either form works here.
                    JSONObject jsonObject = new JSONObject(newClientString);

                    // All five keys are required. A missing one throws, returns null and leaves
                    // the session unchanged.
                    mSoftUpdateData = new SoftUpdateData();
                    mSoftUpdateData.versionName = jsonObject.getString("versionname");
                    mSoftUpdateData.apkbytes = jsonObject.getString("apkbytes");
                    mSoftUpdateData.versionDesc = jsonObject.getString("desc");
                    mSoftUpdateData.download = jsonObject.getString("download");
                    mSoftUpdateData.isForceUpdate = jsonObject.getString("force");

                    Log.v(TAG, "mSoftUpdateData versionName =" + mSoftUpdateData.versionName);
                    Log.v(TAG, "mSoftUpdateData apkbytes =" + mSoftUpdateData.apkbytes);
                    Log.v(TAG, "mSoftUpdateData versionDesc =" + mSoftUpdateData.versionDesc);
                    Log.v(TAG, "mSoftUpdateData download =" + mSoftUpdateData.download);
                    Log.v(TAG, "mSoftUpdateData isForceUpdate =" + mSoftUpdateData.isForceUpdate);

                    // The session is updated only after every field has parsed.
                    SoftUpdataSession.setPersonalCenterData(mSoftUpdateData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                Log.v(TAG, "getStatusCode = " + httpResponse.getStatusLine().getStatusCode());
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            Log.e(TAG, "strResult e = " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "strResult e = " + e.getMessage());
            e.printStackTrace();
        }
        return mSoftUpdateData;
    }

	public static boolean isFileExist(String aFileName) {
		File f = new File(aFileName);
		return f.exists();
	}

	public int downApk(Context aCtx, String aUrlPath, String aPatchVerCode) throws Exception {
		if (aCtx == null || aPatchVerCode == null || "".equals(aPatchVerCode))
			return 2;

		int ret = 0;
		// Any earlier guardian_<ver>.apk in the external cache folder is deleted first; for
		// example, aPatchVerCode "12" gives guardian_12.apk. The new copy is written elsewhere,
		// through openFileOutput.
		String filePath = Environment.getExternalStorageDirectory() + "/cache/";
		String softName = "guardian_" + aPatchVerCode + ".apk";
		Log.v(TAG, "filePath = " + filePath);
		Log.v(TAG, "softName = " + softName);

		if (isFileExist(filePath + softName)) {
			File apkFile = new File(filePath, softName);
			apkFile.delete();
			Log.v(TAG, "isFileExist = ture");
		} else {
			Log.v(TAG, "isFileExist = false");
		}

		String tFileDirPath = "";
		// tFileDirPath is only logged.
		File rootPath = aCtx.getFilesDir();
		tFileDirPath = rootPath.getPath() + "/";
		Log.v(TAG, "getFilesDir = " + tFileDirPath);

		File sdFilePath = Environment.getExternalStorageDirectory();
		if (sdFilePath.canWrite()) {
			sdcanWrite = true;
			Log.v(TAG, "sd can Write");
		} else {
			sdcanWrite = false;
			Log.v(TAG, "sd can't Write");
		}

		// A cancel requested before any network work returns 4 at once.
		if (breakDownApkFlag) {
			breakDownApkFlag = false;
			ret = 4;
			return ret;
		}

		URL url = null;
		HttpURLConnection tConnection = null;
		InputStream is = null;
		FileOutputStream filOut = null;
		Log.v(TAG, "strDownload = " + aUrlPath);
		// Spaces are escaped, so "new app.apk" becomes "new%20app.apk".
		aUrlPath = aUrlPath.replaceAll(" ", "%20");
		Log.v(TAG, "strDownload = " + aUrlPath);
		try {
			url = new URL(aUrlPath);
			tConnection = (HttpURLConnection) url.openConnection();

          if(breakDownApkFlag) {
              breakDownApkFlag = false;
              ret = 4;
              return ret;
          }

          // This is -1 when the server sends no length; then no progress messages are sent.
          long downloadFileSize = tConnection.getContentLength();
          Log.v(TAG, "downloadFileSize = " + downloadFileSize);
          long currDownloadFileSize = 0;
          is = tConnection.getInputStream();
          Log.v(TAG, "downloadFileSize = " + downloadFileSize);

          // The response code is read after the stream is opened. Any code other than 200 that
          // reaches this point yields 4, the same as a cancel.
          if (tConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
              if (is != null) {
                  filOut = aCtx.openFileOutput(softName, Context.MODE_WORLD_READABLE);
                  byte[] bf = new byte[1024];
                  int nrOfBytes;
                  while ((nrOfBytes = is.read(bf)) != -1) {
                      filOut.write(bf, 0, nrOfBytes);
                      filOut.flush();
                        if(downloadFileSize > 0) {
                            currDownloadFileSize += nrOfBytes;
                            // The product is computed in long to avoid int overflow; for example,
                            // 51200 bytes read of 204800 gives 25. One message goes out per chunk.
                            int percent = (int)(currDownloadFileSize*100 / downloadFileSize);
                            // Download progress in percent
                            Message msg = new Message();
                            msg.what = SoftUpdateManager.HANDLER_PROGRESS;
                            msg.arg1 = percent;
                            proHandler.sendMessage(msg);
                        }

                      // A mid-download cancel deletes the partial file and closes both streams
                      // before returning 4; the finally block closes them again.
                      if (breakDownApkFlag) {
                          aCtx.deleteFile(softName);
                          breakDownApkFlag = false;
                          if (is != null) {
                            is.close();
                          }

                          if (filOut != null) {
                            filOut.close();
                          }

                          return 4;
                      }
                  }
              }

            if (filOut != null) {
                filOut.close();
            }

            if (is != null) {
                is.close();
            }

            // A cancel that arrives after the last chunk still returns 4, but the complete file is
            // kept.
            if (breakDownApkFlag) {
                breakDownApkFlag = false;
                return 4;
            } else {
                ret = 1;
            }
          } else {
            ret = 4;
          }
        } catch (ClientProtocolException e) {
            ret = 2;
            e.printStackTrace();
        } catch (IOException e) {
            ret = 3;
            e.printStackTrace();
        } finally {
            if (filOut != null) {
                filOut.close();
            }
            if (is != null) {
                is.close();
            }
            if (tConnection != null) {
                tConnection.disconnect();
            }
        }

        return ret;
    }
}
