/*
 * Runs the shopping list: shop items are read from the database, sorted and flattened into
 * listItems, where each category group of unbought items gets a header row and bought items follow
 * with the first one marked. The adapter shares listItems, so every change rebuilds that same list
 * through addHeaders and then calls notifyDataSetChanged. Typing a name and pressing Done adds an
 * item and reloads the list; tapping an item toggles its bought flag in memory and in the
 * database. headers must be built and listItems created before the first addHeaders call. The
 * action bar switches to the profile or main screen, and the header line shows the list's date
 * range.
 */
package eu.lorvaren.eatfit;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import eu.lorvaren.eatfit.helpers.DateUtil;
import eu.lorvaren.eatfit.helpers.Settings;
import eu.lorvaren.eatfit.helpers.ZLog;
import eu.lorvaren.eatfit.helpers.adapters.ProductAdapter;
import eu.lorvaren.eatfit.helpers.database.DAOFactory;
import eu.lorvaren.eatfit.models.ModelListProduct;
import eu.lorvaren.eatfit.models.ModelShopItem;
import eu.lorvaren.eatfit.ui.actionbar.IActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pridalin.eatfit.free.R;

public class ProductListActivity extends EatBaseActivity {
    
    private static final String LOG = "ProductListActivity";
    
    /**
     * Shop items as read from the database; addHeaders sorts this list in place.
     */
    private List<ModelShopItem> items;
    private ListView listView;
    private TextView addButton;
    private ProductAdapter adapter;
    /**
     * The same list object the adapter was given; it is cleared and refilled, never replaced, so
     * the adapter keeps seeing current rows.
     */
    private List<ModelListProduct> listItems;
    /**
     * Maps a category id to its header row; one header instance is shared by every rebuild.
     */
    private Map<Integer, ModelListProduct> headers;
    private AdView adView;
    
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    
    /**
     * Category of items added by the user.
     */
    public static final int CATEGORY_OWN = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        IActionBar actionBar = (IActionBar) findViewById(R.id.actionbar);
        actionBar.setOnActionBarClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                case R.id.icon_center_left:
                    Intent intent = new Intent(ProductListActivity.this, ProfileActivity.class);
                    // With CLEAR_TOP, if the target activity is already in the back stack, the
                    // activities above it are finished instead of a new copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_enter_right_to_left, R.anim.trans_exit_right_to_left);
                    break;
                case R.id.icon_center:
                    Intent intentMain = new Intent(ProductListActivity.this, MainActivity.class);
                    intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentMain);
                    overridePendingTransition(R.anim.trans_enter_left_to_right, R.anim.trans_exit_left_to_right);
                    break;
                }
            }
            
        });
        
        actionBar.changeIconState(R.id.icon_center_right, true);
        actionBar.changeIconVisibility(R.id.icon_left, View.GONE);
        actionBar.changeIconVisibility(R.id.icon_right, View.GONE);
        
        TextView dateText = (TextView) findViewById(R.id.product_list_time);
        addButton = (TextView) findViewById(R.id.product_button_add);
        
        listView = (ListView) findViewById(R.id.product_listView);
        
        // The range starts at the date part of the stored shop start and ends length minus one
        // days later, both days included: a start on 3 March with length 7 ends on 9 March. Month
        // is shown plus one because Calendar months count from 0.
        Calendar sCal = DateUtil.getDatePart(new Date(Settings.getShopBegin(this)));
        Calendar eCal = Calendar.getInstance();
        eCal.setTime(sCal.getTime());
        eCal.add(Calendar.DAY_OF_YEAR, Settings.getShopLength(this) - 1);
        
        dateText.setText(String.format(getString(R.string.product_your_list), sCal.get(Calendar.DAY_OF_MONTH), sCal.get(Calendar.MONTH) + 1, eCal.get(Calendar.DAY_OF_MONTH), eCal.get(Calendar.MONTH) + 1));
        
        addButton.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action adds, and only with a non-empty name; returning false
                // reports the event as not handled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (addButton.getText().toString().length() > 0) {
                        // Only the name comes from the field; the other constructor arguments are
                        // zero, empty or false values.
                        ModelShopItem model = new ModelShopItem( 0,
                                addButton.getText().toString(),
                                0.0,
                                "",
                                false,
                                "",
                                0);
                        DAOFactory.addShopItem(getApplicationContext(), model);
                        addButton.setText("");
                        // The new item is added to the database and read back with its row id, which
                        // a tap uses to tick it; then the whole list is rebuilt and re-sorted.
                        items = DAOFactory.getShopItems(getApplicationContext());
                        addHeaders();
                        adapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
            
        });
        
        // addHeaders reads headers, so this must run first.
        createHeaders();
        
        items = DAOFactory.getShopItems(getApplicationContext());
        
        // listItems has to exist before addHeaders clears it and before it is handed to the
        // adapter.
        listItems = new ArrayList<ModelListProduct>();
        addHeaders();
        adapter = new ProductAdapter(this, listItems);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
            
        });
        
        for (ModelShopItem item : items) {
            ZLog.e(LOG, "shop: " + item.getId() + " " + item.getName() + " cat: " + item.getCategory());
        }
        
        adView = (AdView) findViewById(R.id.adview);
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build(); 
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        }
        
    }
    
    private void onItemClicked(int position) {
        ZLog.e(LOG, "onItemClicked: " + position);
        // Positions count header rows too; the type check below ignores taps on headers.
        ModelListProduct item = adapter.getItem(position);
        
        if (item.getType() == ModelListProduct.ITEM_TYPE.NORMAL) {
            // List rows wrap shop items, so the item is found by id in items; the first match is
            // toggled, saved, and the search stops.
            int id = item.getModel().getId();
            for (ModelShopItem it : items) {
                if (it.getId() == id) {
                    it.setBought(!it.isBought());
                    DAOFactory.setBought(getApplicationContext(), id, it.isBought());
                    break;
                }
            }
            // A change in bought state moves the item in the sort order and can add or remove a
            // header, so the whole list is rebuilt.
            addHeaders();
            adapter.notifyDataSetChanged();
        }
    }
    
    private void addHeaders() {
        // Sorting uses ModelShopItem's own ordering; the loop adds a header whenever an unbought
        // item's category differs from the previous unbought one, so each category gets a single
        // header only when the sort keeps it together. Example: unbought fruit, fruit, meat then
        // bought A, B gives fruit header, fruit, fruit, meat header, meat, A marked first, B.
        Collections.sort(items);
        int lastCat = -1;
        boolean boughtAdded = false;
        listItems.clear();
        
        for (int i = 0; i < items.size(); i++) {
            ModelListProduct model = new ModelListProduct(items.get(i));
            if (!items.get(i).isBought()) {
                if (items.get(i).getCategory() != lastCat) {
                    listItems.add(headers.get(items.get(i).getCategory()));
                    lastCat = items.get(i).getCategory();
                }
            } else {
                // Bought items get no category headers; only the first bought row in the sorted
                // order is marked.
                if (!boughtAdded) {
                    boughtAdded = true;
                    model.setFirst(true);
                }
            }
            listItems.add(model);
        }
        
    }
    
    private void createHeaders() {
        headers = new HashMap<Integer, ModelListProduct>();
        // Each header holds a title string and two small icons; keys 1 to 9 plus CATEGORY_OWN are
        // the categories that have a header.
        headers.put(1, new ModelListProduct(getString(R.string.product_cat_fruit), R.drawable.small_icon_apple, R.drawable.small_icon_eggplant));
        headers.put(2, new ModelListProduct(getString(R.string.product_cat_meat), R.drawable.small_icon_meat, R.drawable.small_icon_meat2));
        headers.put(3, new ModelListProduct(getString(R.string.product_cat_drink), R.drawable.small_icon_glass, R.drawable.small_icon_bottle));
        headers.put(4, new ModelListProduct(getString(R.string.product_cat_dairy), R.drawable.small_icon_cheese, R.drawable.small_icon_cheese2));
        headers.put(5, new ModelListProduct(getString(R.string.product_cat_loose), R.drawable.small_icon_rice, R.drawable.small_icon_pasta));
        headers.put(6, new ModelListProduct(getString(R.string.product_cat_spices), R.drawable.small_icon_pepper, R.drawable.small_icon_salt));
        headers.put(7, new ModelListProduct(getString(R.string.product_cat_bread), R.drawable.small_icon_bread, R.drawable.small_icon_pie));
        headers.put(8, new ModelListProduct(getString(R.string.product_cat_fish), R.drawable.small_icon_shrimp, R.drawable.small_icon_fish));
        headers.put(9, new ModelListProduct(getString(R.string.product_cat_diff), R.drawable.small_icon_misc, R.drawable.small_icon_oil));
        headers.put(CATEGORY_OWN, new ModelListProduct(getString(R.string.product_cat_own), R.drawable.small_icon_own, R.drawable.small_icon_own2));
    }
    
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
    
    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // The transition is set after the activity finishes, so leaving uses the same
        // left-to-right pair as the main-screen icon.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_enter_left_to_right, R.anim.trans_exit_left_to_right);
    }
    
}
