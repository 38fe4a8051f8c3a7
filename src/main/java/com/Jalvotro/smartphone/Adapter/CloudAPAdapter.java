/*
 * Supplies access point rows to an adapter view. getView binds each CloudAP entry to an
 * ItemRowCloudAPList, turning its level, security, scan state and active state into bar, lock,
 * label and star settings. The five-argument constructor builds the list through SortCloudAPList.
 * That method merges scan results (AP3) with saved networks (AP2) into a scratch list and drops
 * duplicate SSIDs. It then refills the shown list in this order: the active network,
 * scanned-and-saved by strength, scanned-only by strength, saved-only, and a final other entry,
 * and notifies observers.
 */
package com.Jalvotro.smartphone.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;

import com.GalsaRio.smartphone.R;
import com.GalsaRio.smartphone.SmartphoneApplication;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.item.ItemRowCloudAPList;
import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.AP3;
import com.Jalvotro.smartphone.pojo.Camera;
import com.Jalvotro.smartphone.pojo.CloudAP;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CloudAPAdapter extends BaseAdapter
{
	private Activity mActivity;
	private SmartphoneApplication mSmartphoneApplication;

	private InputMethodManager imm;

	private Camera c;

	/**
	 * Starts at -1 in both constructors; the adapter only stores and returns it, so callers decide
	 * what an index means.
	 */
	private int selectIndex; 
	/**
	 * Never changed in the shown code, so getView's per-entry star branch runs; when false the
	 * star is removed with GONE.
	 */
	private boolean bShowStar = true;

	private List<CloudAP> mCloudAPList = new ArrayList<CloudAP>();
	/**
	 * Scratch list filled by SortCloudAPList from both input lists; mCloudAPList is rebuilt from
	 * it in display order.
	 */
	private List<CloudAP> mCloudAPList_temp = new ArrayList<CloudAP>();
	/**
	 * When non-null, SortCloudAPList ignores the saved cloud-active flags and marks only entries
	 * with this SSID active, adding it as an out-of-range entry if no entry matches.
	 */
	CloudAP cloudAPtemp;
	CloudAP cloudAP[];
	private ItemRowCloudAPList mItemRowCloudAPList;
	
	private int Aptotalnum = 0;
	private int cloudAptotalnum = 0;
	private int count = 0;
	private int count_temp = 0;
	private int count_condition3 = 0;
	private int count_condition4 = 0;
	private int condition1_apnum,condition2_apnum,condition3_apnum,condition4_apnum;
	private String back2setup_ssid;
	private String back2setup_cipher;
	private String back2setup_cloudactive="0";
	private String back2setup_password;
	
	/**
	 * Chooses which ItemRowCloudAPList constructor getView uses; true only for adapters built by
	 * the sorting constructor.
	 */
	private boolean cloudaplistliteflag=false;
	
	public CloudAPAdapter(SmartphoneApplication mSmartphoneApplication, Activity activity, List<CloudAP> CloudAPList)
	{
		this.mSmartphoneApplication = mSmartphoneApplication;
		this.mActivity = activity;
		// Stores the caller's list object itself, so any later sort clears and refills that same
		// list.
		this.mCloudAPList = CloudAPList;
		this.selectIndex = -1;
		imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		cloudaplistliteflag=false;
	}
	
	public CloudAPAdapter(SmartphoneApplication mSmartphoneApplication, Activity activity, List<CloudAP> CloudAPList,List<AP3> m_ap3scanList,List<AP2> m_ap2saveList)
	{
		this.mSmartphoneApplication = mSmartphoneApplication;
		this.mActivity = activity;
		this.mCloudAPList = CloudAPList;
		this.selectIndex = -1;
		imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		cloudaplistliteflag=true;
		// Runs after the fields are set because sorting needs mActivity for the other-entry label
		// and notifies observers when done.
		SortCloudAPList(m_ap3scanList,m_ap2saveList);
	}

	public int getCount()
	{
		return mCloudAPList.size();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{		
		// Reuses a recycled row when given; a reused row keeps its previous images and colors, so
		// the code below sets each property again.
		if (convertView == null)
		{
			if(cloudaplistliteflag)
				mItemRowCloudAPList = new ItemRowCloudAPList(mActivity,cloudaplistliteflag);
			else	
			    mItemRowCloudAPList = new ItemRowCloudAPList(mActivity);
			
		}
		else
			mItemRowCloudAPList = (ItemRowCloudAPList) convertView;

		// Get AP entry
		CloudAP mCloudAP = mCloudAPList.get(position);
		
		// A null entry returns the row unchanged, which on a recycled row still shows the previous
		// entry's content.
		if (mCloudAP != null)
		{
			// Set SSID
			String SSID = mCloudAP.getSSID();
			mItemRowCloudAPList.setSSID(SSID);
		
			//set Rssi
			int mRssi = mCloudAP.getRssi();		
			// Maps the level to five bar images: below 1 gives bar 0, then 1, 2 and 3 give bars 1
			// to 3, and 4 or more gives bar 4. Saved-only entries get level 0 from
			// SortCloudAPList, though their bar is hidden anyway.
			if (mRssi < 1)			
			{
				mItemRowCloudAPList.setRssiImage(R.drawable.ico_ap_bar_singal_0);
			}
			else if (mRssi < 2)			
			{
				mItemRowCloudAPList.setRssiImage(R.drawable.ico_ap_bar_singal_1);
			}
			else if (mRssi < 3)			
			{
				mItemRowCloudAPList.setRssiImage(R.drawable.ico_ap_bar_singal_2);
			}
			else if (mRssi < 4)			
			{
				mItemRowCloudAPList.setRssiImage(R.drawable.ico_ap_bar_singal_3);
			}
			else			
			{
				mItemRowCloudAPList.setRssiImage(R.drawable.ico_ap_bar_singal_4);
			}
			
			boolean star = mCloudAP.getStar();			
			String mAuth = mCloudAP.getAuth();
			String mCipher = mCloudAP.getCipher();
			String password = mCloudAP.getPassword();

			Constants.CLOUD_AP_TYPE bIsOthers = mCloudAP.getType();
			Constants.CLOUD_AP_STATE cloudapstate = mCloudAP.getState();
			Constants.CLOUD_AP_ACTIVE_STATE cloudapactivestate = mCloudAP.getActiveState();
	
			// The other entry never shows a lock. Entries built by SortCloudAPList always have
			// auth OPEN, so for them the lock depends only on whether the cipher is NONE.
			if(bIsOthers == Constants.CLOUD_AP_TYPE.OTHER_AP)
			{
				mItemRowCloudAPList.setLockImageVisibility(4);//0:VISIBLE, 4: INVISIBLE, 8: GONE		
			}	
			else
			{
				if((mAuth == null || mAuth.equals("NONE") || mAuth.equals("OPEN")) && mCipher.equals("NONE"))
				{
					mItemRowCloudAPList.setLockImageVisibility(4);//0:VISIBLE, 4: INVISIBLE, 8: GONE
				}
				else
				{
					mItemRowCloudAPList.setLockImage(R.drawable.lock_0);
					mItemRowCloudAPList.setLockImageVisibility(0);//0:VISIBLE, 4: INVISIBLE, 8: GONE
				}
			}
			// Bars show only for entries seen in the scan; INVISIBLE keeps the bar's space so
			// SSIDs stay aligned with saved or out-of-range rows.
			if(cloudapstate == Constants.CLOUD_AP_STATE.SCANNED || cloudapstate == Constants.CLOUD_AP_STATE.SCANNED_SAVED)
		    {
		    	 mItemRowCloudAPList.setRssiImageVisibility(0);
		    }	
		    else
		    {
		    	 mItemRowCloudAPList.setRssiImageVisibility(4);
		    }			

		     // An active entry shows the active label in its own color; every other state hides
		     // the label with GONE and sets the same SSID and available colors.
		     if (cloudapactivestate == Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE)		
			 {
				mItemRowCloudAPList.setSSIDColor(mActivity.getResources().getColor(R.color.texet_textcolor));
				mItemRowCloudAPList.setActiveStateColor(mActivity.getResources().getColor(R.color.setup_cloudap_activecolor));
				mItemRowCloudAPList.setActiveStateVisibility(View.VISIBLE);	
				
			}			 
			 else
			 {
			 	mItemRowCloudAPList.setActiveStateVisibility(View.GONE);	
				if(cloudapstate == Constants.CLOUD_AP_STATE.SCANNED)
				{
					mItemRowCloudAPList.setSSIDColor(mActivity.getResources().getColor(R.color.texet_textcolor));
					mItemRowCloudAPList.setStateColor(mActivity.getResources().getColor(R.color.ap_available));
				}	
				else if(cloudapstate == Constants.CLOUD_AP_STATE.SCANNED_SAVED)
				{
					mItemRowCloudAPList.setSSIDColor(mActivity.getResources().getColor(R.color.texet_textcolor));				
					mItemRowCloudAPList.setStateColor(mActivity.getResources().getColor(R.color.ap_available));
				}				
				else if(cloudapstate == Constants.CLOUD_AP_STATE.SAVED)
				{
					mItemRowCloudAPList.setSSIDColor(mActivity.getResources().getColor(R.color.texet_textcolor));
					mItemRowCloudAPList.setStateColor(mActivity.getResources().getColor(R.color.ap_available));
				}					
				else
				{
					mItemRowCloudAPList.setSSIDColor(mActivity.getResources().getColor(R.color.texet_textcolor));
					mItemRowCloudAPList.setStateColor(mActivity.getResources().getColor(R.color.ap_available));
				}	
			 }
	
			if(bShowStar == false)
				mItemRowCloudAPList.setStarImageVisibility(View.GONE);//0:VISIBLE, 4: INVISIBLE, 8: GONE
			else
			{
				// INVISIBLE rather than GONE keeps the star's space, so starred and unstarred rows
				// line up.
				if(star == true)
					mItemRowCloudAPList.setStarImageVisibility(0);//0: visible, 4: invisible, 8.gone
				else 
					mItemRowCloudAPList.setStarImageVisibility(View.INVISIBLE);
			}
		}
		return mItemRowCloudAPList;
	}

	public List<CloudAP> getCloudAPList()
	{
		return mCloudAPList;
	}

	public void setCloudAPList(List<CloudAP> mCloudAPList)
	{
		this.mCloudAPList = mCloudAPList;
	}

	public int getSelectIndex()
	{
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex)
	{
		this.selectIndex = selectIndex;
	}
	
	//Sort mCloudAPList_temp -> mCloudAPList
	public void SortCloudAPList(List<AP3> m_ap3scanList,List<AP2> m_ap2saveList)
	{	
		// Tracks whether the current entry's SSID appears in the other list. In Step 1 it ends at
		// 1 only when the inner loop breaks on a match, since every non-matching pass resets it to
		// 0 and an empty saved list leaves it 0.
		int noSame = 0;
		Log.d("ModaLog", "CloudAPAdapter SortCloudAPList ap3_scanList: "+m_ap3scanList+",ap2_saveList"+m_ap2saveList);
		count_temp = 0;
		condition1_apnum=0;
		condition2_apnum=0;
		condition3_apnum=0;	

		// Clearing first makes each call rebuild from scratch; since mCloudAPList may be the
		// caller's list, this empties that list too.
		mCloudAPList.clear();
		mCloudAPList_temp.clear();
		
		//Step 1: ap3scan to cloudap_temp
		for(int j=0;j<m_ap3scanList.size();j++)
		{		
			AP3 Ap_scan = m_ap3scanList.get(j);
			
			// The scan reports signal as text; a value that is not a whole number makes parseInt
			// throw NumberFormatException and aborts the whole sort.
			int rssi = Integer.parseInt(Ap_scan.getRSSI());
			CloudAP cloudapscan = new CloudAP();	
			
			cloudapscan.setSSID(Ap_scan.getSSID());
			cloudapscan.setPassword("");
			cloudapscan.setMac("XXXXXXXX");
			cloudapscan.setAuth("OPEN");
			cloudapscan.setCipher(Ap_scan.getCipher());
			cloudapscan.setRssi(rssi);
			
			cloudapscan.setType(Constants.CLOUD_AP_TYPE.NORMAL_AP);
			cloudapscan.setActiveState(Constants.CLOUD_AP_ACTIVE_STATE.NONACTIVE);			

			for(int k=0;k<m_ap2saveList.size();k++)
			{
				AP2 Ap_save = m_ap2saveList.get(k);
				// A saved network with the same SSID turns the scan entry into scanned-and-saved,
				// starred, with the saved password. It becomes active only if the saved
				// cloud-active flag is "1" and cloudAPtemp is null.
				boolean samessid = Ap_scan.getSSID().equals(Ap_save.getSSID());
				if(samessid)
				{
					cloudapscan.setState(Constants.CLOUD_AP_STATE.SCANNED_SAVED);
					cloudapscan.setStar(true);
					boolean cloudactive=Ap_save.getCloudActive().equals("1");
					if(cloudactive && cloudAPtemp == null)
						cloudapscan.setActiveState(Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE);
					cloudapscan.setPassword(Ap_save.getPassword());
					
					noSame = 1;
					break;
				}
				noSame = 0;
			}
			if(noSame == 0)
			{
				cloudapscan.setState(Constants.CLOUD_AP_STATE.SCANNED);
			}				
			mCloudAPList_temp.add(cloudapscan);
		}
		// Keeps the first entry for each SSID; removal shifts later items left, so k is decreased
		// to test the item that moved into slot k. Example: A, B, A, A becomes A, B.
		for(int j=0;j<mCloudAPList_temp.size();j++)
		{		
			for(int k=j+1;k<mCloudAPList_temp.size();k++)
			{
				if(mCloudAPList_temp.get(j).getSSID().equals(mCloudAPList_temp.get(k).getSSID()))
				{
					mCloudAPList_temp.remove(k);
					k--;
				}
			}
		}		

		//Step 2: ap2save to cloudap_temp
		for(int j=0;j<m_ap2saveList.size();j++)
		{		
			 // Reset per saved entry so each one is judged only against the scan list.
			 noSame = 0;
			 AP2 Ap_save = m_ap2saveList.get(j);
			 CloudAP ap = new CloudAP();			
			 ap.setSSID(Ap_save.getSSID());
			 ap.setPassword(Ap_save.getPassword());
			 ap.setMac("XXXXXXXX");
			 ap.setAuth("OPEN");
			 ap.setCipher(Ap_save.getCipher());
			 ap.setType(Constants.CLOUD_AP_TYPE.NORMAL_AP);
			 ap.setState(Constants.CLOUD_AP_STATE.SAVED);
			 ap.setRssi(0);
			 ap.setStar(true);
			 boolean cloudactive=Ap_save.getCloudActive().equals("1");
			 if(cloudactive && cloudAPtemp == null)
				 ap.setActiveState(Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE);
			 else
				 ap.setActiveState(Constants.CLOUD_AP_ACTIVE_STATE.NONACTIVE);
		
			 for(int k=0;k<m_ap3scanList.size();k++)
			 {
				 AP3 Ap_scan = m_ap3scanList.get(k);
				 
				 if(Ap_save.getSSID().equals(Ap_scan.getSSID()))
				 {	
					 noSame = 1;
					 break;
				 }
			 }
			 // Saved networks also seen in the scan are already present from Step 1, so only
			 // saved-only ones are added, with level 0 and state SAVED; repeats within the saved
			 // list are kept.
			 if(noSame == 0)
			 {	
				 mCloudAPList_temp.add(ap);
			 }
		}
		
		// The ordering passes below read only the first Aptotalnum temp entries, which is why it
		// is recounted after the out-of-range entry is appended.
		Aptotalnum=mCloudAPList_temp.size();
		
		//Step 3:add last active device to cloudaplist_temp
		boolean find = false;
		if(cloudAPtemp != null)
		{ 
			// Every temp entry with this SSID gets its password and is made active; without a
			// match it is appended as an active, starred, out-of-range entry.
			for(int i=0;i<mCloudAPList_temp.size();i++)
			{
				if(mCloudAPList_temp.get(i).getSSID().equals(cloudAPtemp.getSSID()))
				{
					find = true; //for scan case in cloudaplist,find lastactive dev
					mCloudAPList_temp.get(i).setPassword(cloudAPtemp.getPassword());
					mCloudAPList_temp.get(i).setActiveState(Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE);
				}
			}
			
			if(find == false) //for no scan cloudaplist,sort	
			{
				CloudAP apActive = new CloudAP();	
				apActive.setSSID(cloudAPtemp.getSSID());
				apActive.setPassword(cloudAPtemp.getPassword());
				apActive.setMac("XXXXXXXX");
				apActive.setAuth("OPEN");
				apActive.setCipher(cloudAPtemp.getCipher());
				apActive.setType(Constants.CLOUD_AP_TYPE.NORMAL_AP);
				apActive.setActiveState(Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE);
				apActive.setState(Constants.CLOUD_AP_STATE.NOT_IN_RANGE);
				apActive.setRssi(0);
				apActive.setStar(true);					
				mCloudAPList_temp.add(apActive);
				Aptotalnum=mCloudAPList_temp.size();
			}
		}
		
		//scanned saved
		for(int i=0;i<Aptotalnum;i++)
		{
			int k = -1;
			// Inserts each scanned-and-saved entry before the first listed entry with a lower
			// level, giving descending strength with ties in scan order. Example: levels 2, 4, 3
			// give 2, then 4 before 2, then 3 before 2, ending 4, 3, 2.
			if(mCloudAPList_temp.get(i).getState() == Constants.CLOUD_AP_STATE.SCANNED_SAVED &&
				mCloudAPList_temp.get(i).getActiveState() == Constants.CLOUD_AP_ACTIVE_STATE.NONACTIVE)
			{
			   for(int j=0;j<mCloudAPList.size();j++)
				{
					if(mCloudAPList.get(j).getRssi() < mCloudAPList_temp.get(i).getRssi())
					{
						k = j;
						break;
					}
				}
				
				if(k == -1)
				    mCloudAPList.add(mCloudAPList.size(), mCloudAPList_temp.get(i));
				else
					mCloudAPList.add(k, mCloudAPList_temp.get(i));
			}
		}	
		//Active state
		for(int i=0;i<Aptotalnum;i++)
		{
			// Only the first active temp entry is placed, at index 0; any later active entry is
			// left out, since no other pass takes active entries.
			if(mCloudAPList_temp.get(i).getActiveState() == Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE)
			{
				mCloudAPList.add(0,mCloudAPList_temp.get(i));	
				break;
			}
		}		
		
		//scanned
		int cmpsize=mCloudAPList.size();
		// cmpsize marks where the scanned-only section starts. Each entry is compared only within
		// that section, so it lands after the active and scanned-and-saved entries, again in
		// descending level.
		for(int i=0;i<Aptotalnum;i++)
		{	
			int k = -1;
			if(mCloudAPList_temp.get(i).getState() == Constants.CLOUD_AP_STATE.SCANNED &&
				mCloudAPList_temp.get(i).getActiveState() == Constants.CLOUD_AP_ACTIVE_STATE.NONACTIVE)
			{
			    for(int j= cmpsize; j<mCloudAPList.size(); j++)
				{
					if(mCloudAPList.get(j).getRssi() < mCloudAPList_temp.get(i).getRssi())
					{
						k = j;
						break;
					}
				}
				
				if(k == -1)
				    mCloudAPList.add(mCloudAPList.size(), mCloudAPList_temp.get(i));
				else
					mCloudAPList.add(k, mCloudAPList_temp.get(i));
			}
		}	
	
		//saved
		for(int i=0;i<Aptotalnum;i++)
		{
			// Saved-only entries are appended in temp order with no strength sort, since all have
			// level 0.
			if(mCloudAPList_temp.get(i).getState() == Constants.CLOUD_AP_STATE.SAVED && 
				mCloudAPList_temp.get(i).getActiveState() == Constants.CLOUD_AP_ACTIVE_STATE.NONACTIVE)
			{
			    mCloudAPList.add(mCloudAPList_temp.get(i));
			}
		}

		//add "OTHER AP..."
		CloudAP cloudap = new CloudAP();
		// A final entry of type OTHER_AP, labeled from resources, is appended last on each call;
		// NOT_IN_RANGE hides its bars and its type hides the lock in getView.
		cloudap.setSSID(mActivity.getString(R.string.ID_Other));
		cloudap.setType(Constants.CLOUD_AP_TYPE.OTHER_AP);
		cloudap.setCipher("");
		cloudap.setActiveState(Constants.CLOUD_AP_ACTIVE_STATE.NONACTIVE);
		cloudap.setState(Constants.CLOUD_AP_STATE.NOT_IN_RANGE);
		mCloudAPList.add(cloudap);

		Log.i("ModaLog", "CloudAPAdapter SortCloudAPList mCloudAPList: "+mCloudAPList);
		setCloudAPList(mCloudAPList);
		// Tells attached views to rebind, since the list was changed in place.
		this.notifyDataSetChanged();
	}
	
	
}
