package eu.lorvaren.eatfit.helpers.http;

import org.json.JSONObject;

/**
 * Interejs do ktorego powraca defakto asynchroniczny task HttpAsync
 *
 */
public interface DownloadCallback {
	/**
	 * Metoda zwracająca otrzymany wynik z zapytania REST
	 * @param result wynik zapytania
	 * @param id id wywolywanego requesta
	 */
	public void onDownloadFinished(JSONObject result, long id);

}
