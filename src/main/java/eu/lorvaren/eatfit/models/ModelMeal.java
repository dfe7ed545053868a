/*
 * Holds one meal with its preparation text, nutrition text, picture URL, eat-time id and products.
 * It is built either from a meal JSON object or from separate values plus a products JSON array;
 * in both cases each array entry becomes a ModelProduct and the raw array is kept. Meals order by
 * eatTimeId, which ModelDietDay uses to sort a day's meals, and isOpened is a mutable flag that
 * starts false.
 */
package eu.lorvaren.eatfit.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelMeal implements Comparable<ModelMeal>{
	private int mealId, eatTimeId;
	private String preparation, name, nutrValue, pictureUrl;
	private boolean isOpened = false;
	private List<ModelProduct> products;
	private JSONObject obj;
	private JSONArray productsJSON;
	
	
	/**
	 * obj stays null here, so getJSONObject returns null for meals built this way.
	 */
	public ModelMeal(JSONArray products, int mealId, String preparation, String name, String nutrValue,
			String pictureUrl, int eatTimeId) {
		super();
		this.mealId = mealId;
		this.preparation = preparation;
		this.name = name;
		this.nutrValue = nutrValue;
		this.pictureUrl = pictureUrl;
		this.eatTimeId = eatTimeId;	
		this.productsJSON = products;
		this.products = new ArrayList<ModelProduct>();
		for(int i = 0;i<products.length(); i++){
			// Each entry has its own try, so one entry that is not an object is skipped and the
			// rest are still added.
			try{
				this.products.add(new ModelProduct(products.getJSONObject(i)));	
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
			
	}
	public ModelMeal(JSONObject obj) {
		// Here a single failing key ends parsing: later fields stay null or 0, and products is
		// null or only partly filled.
		try {	
			this.obj = obj;
			name = obj.getString("name");
			preparation = obj.getString("preparation");
			mealId = obj.getInt("meal_id");
			nutrValue = obj.getString("nutr_value");
			eatTimeId = obj.getInt("eat_time_id");
			pictureUrl = obj.getString("picture_url");
			productsJSON = obj.getJSONArray("products");
			products = new ArrayList<ModelProduct>();
			for(int i = 0;i<productsJSON.length(); i++){
				products.add(new ModelProduct(productsJSON.getJSONObject(i)));				
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public List<ModelProduct> getProducts() {
		return products;
	}





	public int getMealId() {
		return mealId;
	}


	public String getPreparation() {
		return preparation;
	}


	public String getName() {
		return name;
	}


	public String getNutrValue() {
		return nutrValue;
	}


	public String getPictureUrl() {
		return pictureUrl;
	}


	public int getEatTimeId() {
		return eatTimeId;
	}

	public JSONObject getJSONObject() {
		return obj;
	}
	public boolean isOpened() {
		return isOpened;
	}
	public void setOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}
	public JSONArray getProductsJSON() {
		return productsJSON;
	}
	
	@Override
	public int compareTo(ModelMeal another) {
		// Orders by eat-time id alone, e.g. ids 2 and 5 give -1; equal ids give 0, and
		// Collections.sort is stable, so such meals keep their input order.
		if(eatTimeId < another.eatTimeId)
			return -1;
		else if(eatTimeId > another.eatTimeId)
			return 1;
		else
			return 0;				
	}

	
	
	
}
