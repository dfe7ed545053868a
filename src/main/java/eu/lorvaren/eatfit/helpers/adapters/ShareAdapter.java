/*
 * Fills a list with ResolveInfo entries, one row each, showing the owning application's label and
 * icon loaded through the PackageManager taken from the constructor's context. Row views are
 * recycled, and their two child views are cached in a ViewHolder stored as the view tag.
 */
package eu.lorvaren.eatfit.helpers.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.pridalin.eatfit.free.R;

public class ShareAdapter extends ArrayAdapter<ResolveInfo>{
    
    private PackageManager pm;
    

    public ShareAdapter(Context context, List<ResolveInfo> objects) {
        super(context, R.layout.view_list_share, R.id.share_text, objects);
		// Kept for getView, which loads a label and an icon on every call.
		pm = context.getPackageManager();
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder listViewHolder = null;
    ResolveInfo item = getItem(position);

		// A new row is inflated and its child views are looked up once. A recycled row gets them
		// back from its tag, so every view this adapter hands out must carry a ViewHolder.
		if(convertView == null){
			convertView = View.inflate(getContext(), R.layout.view_list_share, null);
			
			listViewHolder = new ViewHolder();
			listViewHolder.contentText = (TextView) convertView.findViewById(R.id.share_text);
			listViewHolder.contentImage = (ImageView) convertView.findViewById(R.id.share_icon);
			
			convertView.setTag(listViewHolder);
			}else{
			listViewHolder = (ViewHolder) convertView.getTag();
		}
		
	
     
		// Label and icon come from the application, not the activity, so two activities of one app
		// show the same text and icon.
		listViewHolder.contentText.setText(item.activityInfo.applicationInfo.loadLabel(pm));
        listViewHolder.contentImage.setImageDrawable(item.activityInfo.applicationInfo.loadIcon(pm));
        return convertView;
		}
		
    private static class ViewHolder {
		  public TextView contentText;
		  public ImageView contentImage;

    }

}
