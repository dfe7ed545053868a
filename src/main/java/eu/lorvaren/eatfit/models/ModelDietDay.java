/*
 * Builds the list of meals for one diet day, either parsed from a JSON object with "diet_id" and a
 * "meals" array or taken from a given list. Both non-empty constructors sort with
 * ModelMeal.compareTo, so getModels returns meals by ascending eat-time id.
 */
package eu.lorvaren.eatfit.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelDietDay{
	private List<ModelMeal> models;
	private int dietId;
	private JSONObject obj;
		
	 
	public ModelDietDay(JSONObject obj)  {
		try {
			this.obj = obj;
			dietId = obj.getInt("diet_id");
			JSONArray prod = obj.getJSONArray("meals");			
			models = new ArrayList<ModelMeal>();
			for (int i = 0 ; i<prod.length();i++){				
				models.add(new ModelMeal(prod.getJSONObject(i)));
			}
			Collections.sort(models);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * Leaves dietId 0 and obj null until setDietId is called.
	 */
	public ModelDietDay() {
		this.models = new ArrayList<ModelMeal>();
	}


	public ModelDietDay(List<ModelMeal> models, int dietId) {
		super();
		this.models = models;
		this.dietId = dietId;
		// Sorts the caller's list in place, so the caller sees the new order too.
		Collections.sort(models);
	}
	
	public List<ModelMeal> getModels() {
		return models;
	}
	public int getDietId() {
		return dietId;
	}
	public JSONObject getObj() {
		return obj;
	}
	public void setDietId(int id) {
		dietId = id;		
	}
}
