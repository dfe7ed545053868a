/*
 * One shopping list item with name, numeric amount, unit, occurrence text, category and bought
 * flag. It comes from explicit values or from JSON; the JSON constructor reads neither id nor
 * bought, so they start as 0 and false.
 */
package eu.lorvaren.eatfit.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelShopItem implements Comparable<ModelShopItem>{
	private int id, category;
	private double amount;
	private String name, unit, existCount;
	private boolean bought;
	
	public ModelShopItem(int id, String name, double amount, String unit,
			boolean bought, String existCount, int category) {
		super();
		this.id = id;
		this.name = name;
		this.amount = amount;
		this.unit = unit;
		this.bought = bought;
		this.existCount = existCount;
		this.category = category;
	}
	public ModelShopItem(JSONObject obj) {		
		try {
			name = obj.getString("name");
			amount = obj.getDouble("amount");		
			unit = obj.getString("unit");
			category = obj.getInt("category");
			// Categories above 9 are folded into 9, e.g. 12 becomes 9; smaller values, negatives
			// included, are kept.
			if(category > 9)
				category = 9;
			existCount = obj.getString("occur");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}				
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public double getAmount() {
		return amount;
	}
	public String getUnit() {
		return unit;
	}
	public boolean isBought() {
		return bought;
	}
	public String getExistCount() {
		return existCount;
	}	
	public int getCategory() {
		return category;
	}
	/**
	 * The bought flag takes part in compareTo, so a list sorted earlier must be sorted again after
	 * this call.
	 */
	public void setBought(boolean bought) {
		this.bought = bought;
	}
	@Override
	public int compareTo(ModelShopItem another) {
		if(bought == another.bought)
			if(category < another.category)
				return -1;
			else if(category > another.category)
				return 1;
			else
				return 0;
		else{
			if(bought)
				return 1;
			else
				return -1;
		}		
	}
	
}
