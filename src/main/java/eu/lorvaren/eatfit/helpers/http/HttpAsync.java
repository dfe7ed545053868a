/*
 * Runs one prepared HTTP request off the main thread, reads the whole response body as text and
 * parses it as JSON. The result and a caller-chosen id then go to a DownloadCallback on the main
 * thread. A top-level JSON array is wrapped in an object, and a network or parse failure delivers
 * null.
 */
package eu.lorvaren.eatfit.helpers.http;

import android.os.AsyncTask;

import eu.lorvaren.eatfit.helpers.ZLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpAsync extends AsyncTask<HttpRequestBase, Void, JSONObject> {

	// DEBUG
	public static final String LOG = "DownloadAsync";

	// parent
	private DownloadCallback parent;
	
	/**
	 * Caller-chosen tag passed back with the result; it stays 0 when the one-argument constructor
	 * is used.
	 */
	private long id;

	public HttpAsync(DownloadCallback parent) {
		this.parent = parent;
	}

	public HttpAsync(DownloadCallback parent, long id) {
		this.parent = parent;
		this.id = id;
	}

	@Override
	protected JSONObject doInBackground(HttpRequestBase... params) {
		// Only the first request is executed; any further arguments are ignored.
		HttpRequestBase httpRequest = params[0];
		HttpClient client = new DefaultHttpClient();

		HttpResponse response;
		StringBuilder stringBuilder = null;
		JSONObject result = null;

		try {
			response = client.execute(httpRequest);
			stringBuilder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			String line;
			// Lines are joined without their line breaks, which JSON parsing tolerates.
			while ((line = reader.readLine()) != null)
				stringBuilder.append(line);

			ZLog.e(LOG, stringBuilder.toString());
			result = new JSONObject(stringBuilder.toString());

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch(JSONException e)
		{
			// the response is not an object, so wrap it as an array
			try {
				// stringBuilder is non-null here because only the JSONObject parse can throw
				// JSONException. For example, body "[1,2]" with id 5 becomes
				// {"response":[1,2],"type":5}.
				JSONArray resultArray = new JSONArray(stringBuilder.toString());
				result = new JSONObject();
				result.put("response", resultArray);
				result.put("type", id);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(JSONObject res) {
		// With no callback the result is dropped.
		if (parent != null)
			parent.onDownloadFinished(res, id);
	}

}
