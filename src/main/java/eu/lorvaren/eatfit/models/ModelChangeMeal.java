/*
 * Holds a request to swap one meal: the old meal's id and a day timestamp, plus, from the
 * four-argument constructor, the replacement meal and a boolean flag.
 */
package eu.lorvaren.eatfit.models;

public class ModelChangeMeal {
	private int oldId;
	private long date;
	private ModelMeal newMeal;
	private boolean right;
	
	public ModelChangeMeal(int oldId, long date) {
		super();
		this.oldId = oldId;
		this.date = date;
	}	
	
	public ModelChangeMeal(ModelMeal newMeal, int oldId, long date, boolean right) {
		// Chains to the two-argument constructor so oldId and date are set the same way in both
		// forms; with that constructor alone newMeal stays null and right false.
		this(oldId, date);
		this.newMeal = newMeal;		
		this.right = right;
	}
	
	public int getOldId() {
		return oldId;
	}
	public long getDate() {
		return date;
	}
	public ModelMeal getNewMeal() {
		return newMeal;
	}
	public boolean isRight() {
		return right;
	}
	
	
}
