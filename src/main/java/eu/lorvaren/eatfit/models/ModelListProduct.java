/*
 * One row of a product list: either a header with a name and two image resource ids, or a normal
 * row wrapping a ModelShopItem. The constructor used fixes the type, so header rows have a null
 * model and normal rows a null name.
 */
package eu.lorvaren.eatfit.models;

public class ModelListProduct {
	/**
	 * Each row kind carries a fixed integer code, 0 for NORMAL and 1 for HEADER, returned by
	 * getCode.
	 */
	public enum ITEM_TYPE{
		NORMAL(0), HEADER(1);
		
		private int code;
		private ITEM_TYPE(int code){
			this.code = code;
		}
		public int getCode(){
			return code;
		}
	}
	private ITEM_TYPE type;
	private ModelShopItem modelItem;
	private String name;
	private int leftImage, rightImage;
	private boolean first;
	
	public ModelListProduct(String name, int leftImage, int rightImage) {
		super();
		this.name = name;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		this.type = ITEM_TYPE.HEADER;
	}
	public ModelListProduct(ModelShopItem item) {
		this.modelItem = item;
		this.type = ITEM_TYPE.NORMAL;
	}
	public ModelShopItem getModel() {
		return modelItem;
	}

	public String getName() {
		return name;
	}
	public int getLeftImage() {
		return leftImage;
	}
	public int getRightImage() {
		return rightImage;
	}
	public boolean isFirst() {
		return first;
	}
	public void setFirst(boolean first) {
		this.first = first;
	}
	
	public ITEM_TYPE getType(){
		return type;
	}
		
}
