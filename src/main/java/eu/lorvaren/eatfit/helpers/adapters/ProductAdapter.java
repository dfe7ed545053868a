/*
 * Shows a shopping list that mixes NORMAL product rows, with amount, count, name and a bought
 * checkbox, and HEADER separator rows with two icons and a title. getItemViewType returns each
 * item's type code, so the list only passes back a convertView of the same kind, which lets
 * getView cast the tag to the matching holder. A view is inflated only when none is supplied, and
 * its fields are rebound on every call. Header rows are disabled, so they can't be clicked or
 * selected.
 */
package eu.lorvaren.eatfit.helpers.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.lorvaren.eatfit.ProductListActivity;
import eu.lorvaren.eatfit.models.ModelListProduct;

import java.util.List;

import net.pridalin.eatfit.free.R;

public class ProductAdapter extends ArrayAdapter<ModelListProduct> {

	public ProductAdapter(Context context, List<ModelListProduct> objects) {
		super(context, R.layout.view_prod_list_content, R.id.contentName, objects);
	}


	/**
	 * Child views of a NORMAL row, kept in its tag.
	 */
	private static class ViewHolderContent {
		public TextView amount;
		public TextView occur;
		public TextView name;
		public CheckBox box;
		public RelativeLayout main;
		public LinearLayout additionalLayout;
	}
	
	/**
	 * Child views of a HEADER row, kept in its tag.
	 */
	private static class ViewHolderHeader {
		public ImageView leftImage;
		public ImageView rightImage;
		public TextView name;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModelListProduct model = getItem(position);
		
		// Only a missing view is inflated; a supplied one is taken to match the item's type
		// because the list recycles views by view type.
		if(convertView == null) {
			switch(model.getType()) {
			case NORMAL :
				convertView = View.inflate(getContext(), R.layout.view_prod_list_content, null);
		
				ViewHolderContent holderC = new ViewHolderContent();
				holderC.amount = (TextView) convertView.findViewById(R.id.contentCount);
				holderC.occur = (TextView) convertView.findViewById(R.id.contentTimes);
				holderC.name = (TextView) convertView.findViewById(R.id.contentName);
				holderC.box = (CheckBox) convertView.findViewById(R.id.contentCheck);
				holderC.main = (RelativeLayout) convertView.findViewById(R.id.contentMain);
				holderC.additionalLayout = (LinearLayout) convertView.findViewById(R.id.contentAditionalLayout);
		
				convertView.setTag(holderC);
				break;
			case HEADER :
				convertView = View.inflate(getContext(), R.layout.view_prod_list_sep, null);
				
				ViewHolderHeader holder = new ViewHolderHeader();
				holder.leftImage = (ImageView) convertView.findViewById(R.id.sep_left_icon);
				holder.rightImage = (ImageView) convertView.findViewById(R.id.sep_right_icon);
				holder.name = (TextView) convertView.findViewById(R.id.sep_title);
				
				convertView.setTag(holder);
				break;
			}
		}
		
		switch(model.getType()) {
		case NORMAL :
			ViewHolderContent holder = (ViewHolderContent) convertView.getTag();
			
			// Own items show no amount and hide the extra layout. Otherwise the amount and unit
			// are joined with no space, e.g. 2 and "kg" give "2kg".
			if(model.getModel().getCategory() == ProductListActivity.CATEGORY_OWN)  {
				holder.amount.setText("");
				holder.additionalLayout.setVisibility(View.GONE);
			}
			else  {
				holder.additionalLayout.setVisibility(View.VISIBLE);
				holder.amount.setText(String.valueOf(model.getModel().getAmount()) + model.getModel().getUnit());
			}
			
			holder.name.setText(model.getModel().getName());
			
			holder.occur.setText(model.getModel().getExistCount());
			
			// Checkbox and background are set on every bind, including the unbought case, so a
			// recycled row never shows the previous product's state.
			holder.box.setChecked(model.getModel().isBought());
			
			if(model.getModel().isBought())
			{
				// Among bought rows, the one marked first gets the shop_list_back drawable and the
				// rest get a grey background.
				if(model.isFirst())
					holder.main.setBackgroundResource(R.drawable.shop_list_back);
				else
					holder.main.setBackgroundColor(getContext().getResources().getColor(R.color.grey_background));
			}
			else
				holder.main.setBackgroundColor(Color.TRANSPARENT);
		
			break;
		case HEADER :
			ViewHolderHeader holderH = (ViewHolderHeader) convertView.getTag();
			
			holderH.leftImage.setImageResource(model.getLeftImage());
			holderH.rightImage.setImageResource(model.getRightImage());
			holderH.name.setText(model.getName());
			
			break;
		}
		
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Headers refuse clicks, while NORMAL and any other type stay enabled.
		switch(getItem(position).getType()) {
		case NORMAL :
			return true;
		case HEADER :
			return false;
		default :
			return true;
		}
	}
	@Override
	public int getItemViewType(int position) {
		// The list needs these codes to lie from 0 to getViewTypeCount() - 1.
		return getItem(position).getType().getCode();
	}

	@Override
	public int getViewTypeCount() {
		// One view type per ITEM_TYPE constant.
		return ModelListProduct.ITEM_TYPE.values().length;
	}
}
