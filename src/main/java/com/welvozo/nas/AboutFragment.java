package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvozo.util.LibraryEntry;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

@SuppressLint("Assert")
public class AboutFragment extends BaseFragment {
	
	/**
	 * Created once in the static initializer, so every getInstance call returns the same fragment.
	 */
	private static final AboutFragment instance;
	private ListFragment adapter = null;
	private ListView listView;
	/**
	 * Holds "about_page" or "license_page"; any other value makes onResume leave the list unset.
	 */
	String currentPage ="about_page";

    public static AboutFragment getInstance() {
        return instance;
    }

    /**
     * Builds a new adapter on each call, so listView must already be bound by bindListView.
     */
    void showItems(final ArrayList items) {
    	// The adapter's context comes from this fragment's activity.
    	this.adapter = new ListFragment(this, this.getActivity(), R.layout.download_list_item, items);
        this.listView.setAdapter(this.adapter);
    }
    
    private ArrayList buildAboutItems() {
    	PackageInfo pInfo = null;
		try {
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	ArrayList aboutItems = new ArrayList();
    	aboutItems.add(new LibraryEntry(this.getString(R.string.version), pInfo.versionName + "\n" + this.getString(R.string.copyright_str)));
    	// Unlike the version entry, this one carries a null value.
    	aboutItems.add(new LibraryEntry(this.getString(R.string.open_source_licenses), null));
    	return aboutItems;
    }
    
    /**
     * Returns a new list on each call in the order shown; each value joins the license name and
     * the home-page string with a newline.
     */
    final ArrayList buildLicenseItems() {
    	ArrayList licenseList = new ArrayList();
    	licenseList.add(new LibraryEntry("DragSortList", "ApachLicense 2.0" + "\n" + this.getString(R.string.license_home_page)));
    	licenseList.add(new LibraryEntry("PagerSlidingTabStrip", "ApachLicense 2.0" + "\n" + this.getString(R.string.license_home_page)));
    	licenseList.add(new LibraryEntry("PullToRefreshListViewLibrary", "ApachLicense 2.0" + "\n" + this.getString(R.string.license_home_page)));
    	licenseList.add(new LibraryEntry("StickyGridHeader", "ApachLicense 2.0" + "\n" + this.getString(R.string.license_home_page)));
    	licenseList.add(new LibraryEntry("StickyListHeader", "ApachLicense 2.0" + "\n" + this.getString(R.string.license_home_page)));
    	licenseList.add(new LibraryEntry("UniversalImageLoader", "ApachLicense 2.0" + "\n" + this.getString(R.string.license_home_page)));
    	licenseList.add(new LibraryEntry("Connect-SDK-Android-Google-Cast", "ApachLicense 2.0" + "\n" + this.getString(R.string.license_home_page)));
    	licenseList.add(new LibraryEntry("Connect-SDK-Android-Core", "ApachLicense 2.0" + "\n" + this.getString(R.string.license_home_page)));
    	licenseList.add(new LibraryEntry("google-play-service_lib", "Creative Commons Attribution 2.5" + "\n" + this.getString(R.string.license_home_page)));
    	licenseList.add(new LibraryEntry("ViewPagerTransforms-master", "ApachLicense 2.0" + "\n" + this.getString(R.string.license_home_page)));
    	return licenseList;
    }

    /**
     * Searches the activity's view hierarchy, not the inflated fragment view, so it only finds the
     * list once that layout is attached; onResume calls it before showing items.
     */
    private void bindListView() {
        this.listView = (ListView)this.getActivity().findViewById(R.id.about_list);
    }
    
    /**
     * Returns true only when it consumed the back press by switching from the license list to the
     * about list, so the caller handles back itself on the about page.
     */
    public boolean handleBackPressed() {
    	boolean ret = false;
    	if (currentPage.equals("license_page")) {
    		this.showItems(buildAboutItems());
    		currentPage = "about_page";
    		ret = true;
    	}
    	return ret;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        // A retained instance keeps currentPage across configuration changes, so onResume restores
        // the page that was showing.
        this.setRetainInstance(true);
        return inflater.inflate(R.layout.activity_about, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.bindListView();
        if (currentPage.equals("about_page")) {
        	this.showItems(this.buildAboutItems());
        } else if (currentPage.equals("license_page")) {
        	this.showItems(this.buildLicenseItems());
        }
    }

    static {
        instance = new AboutFragment();
    }
}
