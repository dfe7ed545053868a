/*
 * Builds HttpPost requests for the REST API without executing them; HttpAsync can run them. Each
 * URL is the base URL plus a path run through getUrl, which adds a language segment and a key
 * segment. Every method except getDiets serializes its arguments into a JSON object and sends it
 * as an application/json body. Numeric values are sent as decimal strings, and the user's uid is
 * included wherever a body is built.
 */
package eu.lorvaren.eatfit.helpers.http;

import android.content.Context;

import eu.lorvaren.eatfit.helpers.ZLog;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Klasa zarządzająca budowaniem zapytań REST
 *
 */
public class HttpProvider {
	public static final String LOG = "HttpProvider";
	/**
	 * Read once at class load from the system property eatfit.api, with a built-in default, and
	 * fixed for the life of the process.
	 */
	public static final String URL = System.getProperty("eatfit.api", "https://eatfit-api.example");
	
	public static HttpPost getDiets(Context cx)
	{
		// Sends no body; the server is reached only through the path, e.g. "/diet/type/en/"
		// followed by the key segment for an English locale.
		String url = URL + getUrl("/diet/type");
		HttpPost post = new HttpPost(url);
		
		ZLog.e(LOG, "url: " + url);

		return post;
		
	}
	
	/**
	 * REST Call link: /user/create
	 * 
	 * @param uuid
	 * @param weight
	 * @param height
	 * @param age
	 * @param activity
	 * @param bmr
	 * @param dietId
	 * @param us
	 * @return
	 */
	public static HttpPost createUser(String uuid, int weight, int height, int age, int activity, int bmr, int dietId, boolean us)
	{
		ZLog.e(LOG, uuid);
		
		String url = URL + getUrl("/user/create");
		// If a put throws, the exception is only printed and the body goes out with the fields
		// added so far.
		JSONObject params = new JSONObject();
		
		try {
			params.put("uid", uuid);
			// Numbers become strings, e.g. bmr 1800 is sent as "1800", not 1800.
			params.put("bmr", String.valueOf(bmr));
			params.put("height", String.valueOf(height));
			params.put("weight", String.valueOf(weight));
			params.put("age", String.valueOf(age));
			params.put("active_level", String.valueOf(activity));
			params.put("diet_type", String.valueOf(dietId));
			// The us flag selects the unit system: true sends "imperial" and false sends "metric".
			if(us)
				params.put("unit", "imperial");
			else
				params.put("unit", "metric");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpPost post = new HttpPost(url);
		
		StringEntity se = null;
		try {
			
			// If building the entity throws, se stays null and the request is returned without a
			// body, with only a log line to show it.
			se = new StringEntity(params.toString());
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 
		if(se != null)
			post.setEntity(se);
		else 
			ZLog.e(LOG, "setEntity null");
		
		ZLog.e(LOG, "url: " + url);
		ZLog.e(LOG, "params: " + params.toString());

		return post;
	}
	
	/**
	 * Sends the same fields as createUser, but to the edit path.
	 */
	public static HttpPost editUser(String uuid, int weight, int height, int age, int activity, int bmr, int dietId, boolean us)
	{
		ZLog.e(LOG, uuid);
		
		String url = URL + getUrl("/user/edit");
		JSONObject params = new JSONObject();
		
		try {
			params.put("uid", uuid);
			params.put("bmr", String.valueOf(bmr));
			params.put("height", String.valueOf(height));
			params.put("weight", String.valueOf(weight));
			params.put("age", String.valueOf(age));
			params.put("active_level", String.valueOf(activity));
			params.put("diet_type", String.valueOf(dietId));
			if(us)
				params.put("unit", "imperial");
			else
				params.put("unit", "metric");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpPost post = new HttpPost(url);
		
		StringEntity se = null;
		try {
			
			se = new StringEntity(params.toString());
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 
		if(se != null)
			post.setEntity(se);
		else 
			ZLog.e(LOG, "setEntity null");
		
		ZLog.e(LOG, "url: " + url);
		ZLog.e(LOG, "params: " + params.toString());

		return post;
	}
	
	
	/**
	 * REST Call link: /diet/get/{days}
	 * 
	 * JSON params: {'date', 'uid'} 
	 * 
	 * @param days
	 * @param uuid
	 * @param date
	 * @return
	 */
	public static HttpPost getMeals(int days, String uuid, String date)
	{
		ZLog.e(LOG, uuid);
		
		// The day count goes into the path before getUrl appends its segments, so getMeals(7, ...)
		// asks for "/diet/get/7/" followed by the language and key segments.
		String url = URL + getUrl("/diet/get/" + String.valueOf(days));
		
		HttpPost post = new HttpPost(url);

		JSONObject params = new JSONObject();
		try {
			params.put("uid", uuid);
			params.put("date", date);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		StringEntity se = null;
		try {
			
			se = new StringEntity(params.toString());
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 
		if(se != null)
			post.setEntity(se);
		else 
			ZLog.e(LOG, "setEntity null");

		ZLog.e(LOG, "url: " + url);
		ZLog.e(LOG, "params: " + params.toString());
		
		return post;
	}
	
	/**
	 * Shares its body layout with updateMeal; only the path differs.
	 */
	public static HttpPost replaceMeal(int mealId, int dietId, String uuid)
	{
		ZLog.e(LOG, uuid);
		
		String url = URL + getUrl("/diet/replace/meal");
		HttpPost post = new HttpPost(url);
		
		JSONObject params = new JSONObject();
		try {
			params.put("uid", uuid);
			params.put("meal_id", String.valueOf(mealId));
			params.put("diet_id", String.valueOf(dietId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		StringEntity se = null;
		try {
			
			se = new StringEntity(params.toString());
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 
		if(se != null)
			post.setEntity(se);
		else 
			ZLog.e(LOG, "setEntity null");
		
		ZLog.e(LOG, "url: " + url);
		ZLog.e(LOG, "params: " + params.toString());
		
		return post;
		
	}
	
	public static HttpPost updateMeal(int mealId, int dietId, String uuid)
	{
		ZLog.e(LOG, uuid);
		
		String url = URL + getUrl("/diet/update/meal");
		HttpPost post = new HttpPost(url);
		
		JSONObject params = new JSONObject();
		try {
			params.put("uid", uuid);
			params.put("meal_id", String.valueOf(mealId));
			params.put("diet_id", String.valueOf(dietId));
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		StringEntity se = null;
		try {
			
			se = new StringEntity(params.toString());
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 
		if(se != null)
			post.setEntity(se);
		else 
			ZLog.e(LOG, "setEntity null");
		
		ZLog.e(LOG, "url: " + url);
		ZLog.e(LOG, "params: " + params.toString());
		
		return post;
		
	}
	
	/**
	 * REST Call link: /list/get/{length}
	 * 
	 * JSON params: {'date', 'uid'}
	 * 
	 * @param length
	 * @param date
	 * @param uuid
	 * @return
	 */
	public static HttpPost getShopList(int length, String date, String uuid)
	{
		// The length is concatenated into the path, e.g. 3 gives "/list/get/3" before the language
		// and key segments.
		String url = URL + getUrl("/list/get/" + length);
		HttpPost post = new HttpPost(url);
		
		JSONObject params = new JSONObject();
		try {
			params.put("uid", uuid);
			params.put("date", date);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		StringEntity se = null;
		try {
			
			se = new StringEntity(params.toString());
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 
		if(se != null)
			post.setEntity(se);
		else 
			ZLog.e(LOG, "setEntity null");
		
		ZLog.e(LOG, "url: " + url);
		ZLog.e(LOG, "params: " + params.toString());
		
		return post;
		
	}
	
	/**
	 * Asks for nutrition values of one meal in one diet, using the same three fields as
	 * replaceMeal.
	 */
	public static HttpPost getNuttrValue(String uuid, int dietId, int mealId)
	{
		String url = URL + getUrl("/diet/get/nutr");
		HttpPost post = new HttpPost(url);
		
		JSONObject params = new JSONObject();
		try {
			params.put("uid", uuid);
			params.put("diet_id", String.valueOf(dietId));
			params.put("meal_id", String.valueOf(mealId));	
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		StringEntity se = null;
		try {
			
			se = new StringEntity(params.toString());
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 
		if(se != null)
			post.setEntity(se);
		else 
			ZLog.e(LOG, "setEntity null");
		
		ZLog.e(LOG, "url: " + url);
		ZLog.e(LOG, "params: " + params.toString());
		
		return post;
		
	}
	
	/**
	 * Appends the language suffix for the default locale and the API key to the path.
	 */
	public static String getUrl(String url) {
	    // Locale.equals compares language, country and variant together, so only exact matches
	    // pick a language. For example, pl_PL gives "/pl" but a plain "pl" locale gives "/en".
	    // Likewise de and de_DE give "/de" but de_AT falls through to "/en".
	    Locale defaultLocale = Locale.getDefault();
	    Locale pl = new Locale("pl", "PL");
	    String temp = url;
	    
	    if (defaultLocale.equals(pl)) {
	        temp += "/pl";
	    } else if (defaultLocale.equals(Locale.GERMAN)
	        || defaultLocale.equals(Locale.GERMANY)) {
	        temp += "/de";
	    } else {
	        temp += "/en";
	    }
	 
	    // The key segment always comes last, after the language segment.
	    temp += "/API_KEY_PLACEHOLDER";
	 
	    return temp;
	}	
}
