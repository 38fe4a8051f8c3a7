/*
 * A bottom tab bar of three ItemTab views, one for each MAIN_CATEGORY_TYPE (VIEW, ALBUM, SETUP),
 * inflated from a layout into this LinearLayout. A tap becomes an onTabClick callback that carries
 * the tab's category, but the tap never changes the highlighted tab itself. The selection moves
 * only when a caller invokes selectedItem, disableOtherItem or enableAllItemAndSelect. currentTab
 * is the shared state: selectedItem writes it, and the click handler reads it to drop taps on the
 * tab that is already current.
 */
package com.Jalvotro.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.GalsaRio.smartphone.R;
import com.Jalvotro.smartphone.Constants.MAIN_CATEGORY_TYPE;
import com.Jalvotro.smartphone.util.Log;

public class ItemBottomView extends LinearLayout {

	private ItemTab viewTab;
	private ItemTab albumTab;
	private ItemTab setupTab;
	private LinearLayout bkg;
	
	/**
	 * Tab last passed to the private selectedItem, and only that method writes it;
	 * disableOtherItem and enableAllItemAndSelect change how the tabs look without moving it.
	 */
	private ItemTab currentTab;
	
	private OnTabClickListener onTabClickListener;

	public ItemBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The order matters because setUpView assigns viewTab, so selecting before it would pass a
		// null tab. The bar therefore starts with the VIEW tab selected.
		setUpView();
		selectedItem(viewTab);
	}

	public void setUpView() {
		Log.i("ModaLog", "TabDebuglog: ==ItemBottomView setUpView==");
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this view, which is why
		// findViewById on this can find the tabs.
		inflater.inflate(R.layout.item_bottom, this);
		viewTab = (ItemTab) findViewById(R.id.SmarkPhone_ViewTab);
		albumTab = (ItemTab) findViewById(R.id.SmarkPhone_AlbumTab);
		setupTab = (ItemTab) findViewById(R.id.SmarkPhone_setUpTab);
		bkg = (LinearLayout)findViewById(R.id.SmarkPhone_bkg);
		
		viewTab.setOnClickListener(new OnItemClickListener(MAIN_CATEGORY_TYPE.VIEW));
		albumTab.setOnClickListener(new OnItemClickListener(MAIN_CATEGORY_TYPE.ALBUM));
		setupTab.setOnClickListener(new OnItemClickListener(MAIN_CATEGORY_TYPE.SETUP));
	}
	
	public interface OnTabClickListener{
		public void onTabClick(MAIN_CATEGORY_TYPE mainCategoryType);
	}
	
	public void setOnTabClickListener(OnTabClickListener onTabClickListener){
		this.onTabClickListener = onTabClickListener;	
	}
	
	//main-item : Tab
	public void selectedItem(final MAIN_CATEGORY_TYPE categoryType){
		ItemTab item = null;
		Log.i("ModaLog", "TabDebuglog: ItemBottomView selectedItem categoryType="+categoryType);
		// Maps the category to its tab field (for example ALBUM picks albumTab), then hands that
		// tab to the private overload, which also updates currentTab.
		switch(categoryType){
		case VIEW:
			item = viewTab;
			break;
		case ALBUM:
			item = albumTab;
			break;
		case SETUP:
			item = setupTab;
			break;
		}
		selectedItem(item);
	}
	
	public void disableOtherItem(final MAIN_CATEGORY_TYPE categoryType){
		Log.i("ModaLog", "TabDebuglog: ItemBottomView disableOtherItem categoryType="+categoryType);
		switch(categoryType){
			case VIEW:
				viewTab.select();
				albumTab.disable();
				setupTab.disable();
				break;
			case ALBUM:
				viewTab.disable();
				albumTab.select();
				setupTab.disable();
				break;
			case SETUP:
				viewTab.disable();
				albumTab.disable();
				setupTab.select();
				break;
		}
	}

	//main-item : Tab
	public void enableAllItemAndSelect(final MAIN_CATEGORY_TYPE categoryType){
		Log.i("ModaLog", "TabDebuglog: ItemBottomView enableAllItemAndSelect categoryType="+categoryType);
		switch(categoryType){
			case VIEW:
				viewTab.select();
				albumTab.unSelect();
				setupTab.unSelect();
				break;
			case ALBUM:
				viewTab.unSelect();
				albumTab.select();
				setupTab.unSelect();
				break;
			case SETUP:
				viewTab.unSelect();
				albumTab.unSelect();
				setupTab.select();
				break;
		}
	}
	
	//main-item:Tab
	private class OnItemClickListener implements OnClickListener{
		private MAIN_CATEGORY_TYPE mainCategoryType;
		
		public OnItemClickListener(MAIN_CATEGORY_TYPE categoryType){
			this.mainCategoryType = categoryType;
		}
		
		@Override
		public void onClick(View v) {
			ItemTab item=(ItemTab)v;
			// A tap on the tab that is already current is ignored, and with no listener set a tap
			// does nothing.
			if(currentTab!=item){
				if(onTabClickListener != null){
					onTabClickListener.onTabClick(mainCategoryType);
					Log.i("ModaLog", "TabDebuglog: ItemBottomView OnItemClickListener mainCategoryType="+mainCategoryType);
				}
			}
		}
	}

	private void selectedItem(final ItemTab item){
		if(currentTab!=null){
			currentTab.unSelect();
		}
		currentTab = item;
		currentTab.select();
	}

	public void setViewTabImage(int Selectimg,int unSelectimg,int disableimg){
		viewTab.setImage_select(Selectimg);
		viewTab.setImage_unSelect(unSelectimg);
		viewTab.setImage_disable(disableimg);
	}
	
	public LinearLayout getBkg() {
		return bkg;
	}
	
}
