/*
 * Shows a list of contacts one at a time, lets the user tick which phone numbers, emails and
 * addresses of each to share, and sends the ticked fields as text by clipboard, SMS or a share
 * chooser, optionally with a vCard file attached. Contacts arrive either as a parcelable list
 * extra from inside the app or as a single vCard stream from an ACTION_SEND intent, and onCreate
 * converts them into ContactInfoExt records that carry selection flags. mCurrentContactPos indexes
 * mContactsList; onClick moves it and bindView redraws the name, counter, buttons and the three
 * item tables. Checkbox listeners write straight into the current contact's selection lists, which
 * getContactsText later reads for every contact. When the activity is destroyed, every .vcf file
 * in the app's files directory is deleted.
 */
package com.mitaria.contactos;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mitaria.ads.AdsActivity;
import com.mitaria.billing.BillingActivity;
import com.mitaria.billing.PurchaseManager;
import com.mitaria.contactos.util.Utils;
import com.mitaria.util.contacts.ContactAccessor;
import com.mitaria.util.contacts.ContactInfo;
import com.mitaria.util.contacts.ContactInfoExt;
import com.mitaria.util.contacts.VCardProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendContacts extends AdsActivity implements View.OnClickListener{

	private AdView mAdView;
	/**
	 * Contacts as received; only used to build mContactsList.
	 */
	private ArrayList<ContactInfo> mSimpleContactsList;
	/**
	 * Extended copies holding per-item selection flags; navigation, display and message building
	 * all read this list.
	 */
	private ArrayList<ContactInfoExt> mContactsList;
	/**
	 * Index into mContactsList of the shown contact, kept between 0 and size - 1 by the bounds
	 * checks in onClick.
	 */
	private int mCurrentContactPos;
	private TextView mTvCurrentContactPos;
	private TextView mTvName;
	private Button mButtonNext;
	private Button mButtonPrev;
	/**
	 * Always mContactsList.get(mCurrentContactPos); both are updated together before bindView
	 * runs.
	 */
	private ContactInfoExt mCurrentContact;
	private SharedPreferences mSharedPrefs;
	//This is the vcard string received from outside of the application.
	private String mExternalVCard = null;
	/**
	 * When true, send_others never attaches a vCard and sends the text as text/html instead.
	 */
	private boolean mIsOwnContact = false; //to indicate if we are sending our own VCard.
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_contacts);
		
		getActionBar().setTitle(R.string.share);

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

	
		  mAdView = findViewById(R.id.adView);
		  mAdView.setVisibility(View.GONE); //By default hide the ad banner, enable it when it's fully loaded.

			// Ads are requested only for non-premium users, so for premium users the banner simply
			// stays GONE.
			if( !PurchaseManager.isPremiumVersion(getApplicationContext()) ){
				  // Request for Ads
				   AdRequest adRequest = new AdRequest.Builder()
				   .addTestDevice("E18361680EF7303EAFA311834253D8B9")
				    .build();
				   mAdView.loadAd(adRequest);	  

				   //Add a listener to our adView to see when the banner ad is shown.
				   mAdView.setAdListener(new AdListener() {

						@Override
						public void onAdLoaded() {
							 
							mAdView.setVisibility(View.VISIBLE);
						}
				   });

			}		
		
		 mTvCurrentContactPos =  findViewById(R.id.current_name_num);
		 mButtonNext =  findViewById(R.id.button_next_contact);
		 mButtonPrev =  findViewById(R.id.button_prev_contact);
		 mTvName  = findViewById(R.id.tv_name);
		 

		//receive contacts list.
		Intent intent = getIntent();
		if(intent != null) {
			//Check if we receive the Contact envelope from outside of our application
			//as a send link.
			if(intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND)){

				// The stream is opened twice because each read consumes it: once to parse a
				// ContactInfo and once to keep the raw vCard text for attaching later.
				Uri uri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);			  
				  ContactInfo ci = null;
				try {
					  InputStream is = getContentResolver().openInputStream(uri);
					  ci = VCardProvider.vcardToContactInfo(is);
					  mExternalVCard = VCardProvider.vcardToString(getContentResolver().openInputStream(uri));

				  } catch (Exception e) {
					  Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
						e.printStackTrace();
						// finish() does not stop onCreate, so return before the null contact is used.
						finish();
						return;
				  }
				  
				// An external share always yields a one-element list, so the navigation buttons
				// are hidden just below.
				mSimpleContactsList = new ArrayList<ContactInfo>();
				mSimpleContactsList.add(ci);
			} else { //normal case
				// The caller must use these exact extra keys; getBoolean returns false when the
				// own-contact flag is absent.
				mSimpleContactsList = intent.getParcelableArrayListExtra("EXTRA_CONTACTS_LIST");
				mIsOwnContact = getIntent().getExtras().getBoolean("EXTRA_OWN_CONTACT");

			}
		}
		
		//Hide next and prev buttons if we have a single element list.
		if (mSimpleContactsList.size() == 1) {
			mButtonNext.setVisibility(View.GONE);
			 mButtonPrev.setVisibility(View.GONE);
		}

		//Convert to ContactInfoExt, more fields for dialog selection.
		
		mContactsList = new ArrayList<ContactInfoExt>(mSimpleContactsList.size());
		
		// Contacts are converted in order, so indices match the source list.
		for(int i=0; i < mSimpleContactsList.size(); i++) {
			ContactInfoExt c = ContactInfoExt.fromContactInfo(mSimpleContactsList.get(i));
			mContactsList.add(c);
		}

		
		// With an empty list nothing is bound and the buttons get no listeners, so the screen
		// stays unpopulated.
		if(mContactsList.size() > 0) {		
			mCurrentContactPos = 0;
			 mCurrentContact = mContactsList.get(mCurrentContactPos);
				//Bind all listeners and display the first contacts.
			bindView();
			  mButtonNext.setOnClickListener(this);
			  mButtonPrev.setOnClickListener(this);
		
		}
		


	}


	   /**
	    * Moves one step and redraws. Taps at either end are ignored by the bounds checks; with 3
	    * contacts at position 2, Next does nothing.
	    */
	   @Override
	    public void onClick(View v) {
	        switch(v.getId()){
	        case R.id.button_next_contact: {
	        	 if(mCurrentContactPos < (mContactsList.size() - 1)) {
	        		 mCurrentContactPos++;
	        		 mCurrentContact = mContactsList.get(mCurrentContactPos);
	        		 bindView();
	        	 }
	       
	            break;
	        }
	        case R.id.button_prev_contact: {
	        	if(mCurrentContactPos > 0) {
	        		mCurrentContactPos--;
	        		 mCurrentContact = mContactsList.get(mCurrentContactPos);
	        		 bindView();
	        	}
	            break;
	        }
	        default:
	            break;
	        }
	    }
	   
	/**
	 * Concatenates the vCard text of every contact in the list, not only the shown one, each
	 * looked up by id through ContactAccessor and followed by a newline. Selection flags are not
	 * applied here.
	 */
	private String getVcard(){
		   StringBuilder vCard = new StringBuilder();
			for(ContactInfoExt contact: mContactsList) {
				vCard.append(ContactAccessor.getContactVcf(contact.getId(), getContentResolver())).append('\n');
	   }

	 	return vCard.toString();
	   
	   }

	/**
	 * Redraws the screen for mCurrentContact. The enable checks run before the disable checks, so
	 * for a single contact, where position 0 is also size - 1, both buttons end up disabled. With
	 * 3 contacts at position 1, both buttons are enabled and the counter reads "2/3".
	 */
	private void bindView() {
		
		if(mCurrentContactPos > 0) {
			 mButtonPrev.setEnabled(true);
		}

		if(mCurrentContactPos < (mContactsList.size() - 1)) {
			 mButtonNext.setEnabled(true);
		}
		
		if(mCurrentContactPos == 0) {
			 mButtonPrev.setEnabled(false);
		}

		if(mCurrentContactPos == (mContactsList.size() - 1)) {
			 mButtonNext.setEnabled(false);
		}
		     
		 // The counter is 1-based while the index is 0-based.
		 String pos = (mCurrentContactPos +1) + "/" + mContactsList.size();
		 mTvCurrentContactPos.setText(pos);
		 mTvName.setText(mCurrentContact.getDisplayName());
		 
	    
	    TableLayout tl = findViewById(R.id.table_layout_phonenum);
	    // Rows from the previously shown contact are cleared first; otherwise each navigation
	    // would stack new rows under the old ones.
	    tl.removeAllViews();
	    
	    //Avoid adding rows to a tableLayout for an empty list.
	    if(mCurrentContact.getPhoneNumberList().size() > 0)
	    	addContactItemListToTableLayout(tl,  mCurrentContact.getPhoneNumberList(), mCurrentContact.getPhoneNumberListSelected(), R.drawable.ic_phone);


	    TableLayout tl1 = findViewById(R.id.table_layout_email);
	    tl1.removeAllViews();
	    if(mCurrentContact.getEmailList().size() > 0)
	    	addContactItemListToTableLayout(tl1,  mCurrentContact.getEmailList(), mCurrentContact.getEmailListSelected(),  R.drawable.ic_email);

	    TableLayout tl2 = findViewById(R.id.table_layout_address);
	    tl2.removeAllViews();
	    if(mCurrentContact.getAddressList().size() > 0)
	    	addContactItemListToTableLayout(tl2,  mCurrentContact.getAddressList(), mCurrentContact.getAddressListSelected(),  R.drawable.ic_address);
  
	   
	}
	
    /**
     * Adds one row per item, holding an icon, a checkbox and the text. selected must be parallel
     * to list and at least as long, because each checkbox state is read at the same index.
     */
    private void addContactItemListToTableLayout(TableLayout tl, final ArrayList<String> list, final List<Boolean> selected, final int drawableId) {

	   for(int i=0;i<list.size();i++) {
	    TableRow newTr = new TableRow(this);
	    tl.addView(newTr);
	    ImageView imageView = new ImageView(this);
	    imageView.setImageResource( drawableId );
	    imageView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
	    newTr.addView(imageView);
	    
	    //Add a CheckBox to select this item.
	    final CheckBox cb = new CheckBox(this);
	    cb.setChecked(selected.get(i));
	    
	    //Add a local variable so we can track it, final means immutable so we need to create a copy variable.
	    final int rowIndex = i;
	    // The listener writes into the contact's own selection list, so a tick survives navigating
	    // away and back: bindView rebuilds the checkboxes from that list.
	    cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selected.set(rowIndex, cb.isChecked());
			}
		});
	    newTr.addView(cb);

	    TextView newTv = new TextView(this);
	   
	    newTv.setPadding(3,1,2,12);
	    newTv.setTextSize(20);
	    newTv.setSingleLine(false);
	   
	    newTv.setText(list.get(i));
	    newTv.setTextAppearance(getApplicationContext(), R.style.contact_info);
	    newTv.setGravity(Gravity.CENTER_VERTICAL); //Align text to centre of TextView.
	    newTr.addView(newTv);

	  }
	}
  
  /**
   * Joins the message bodies of all contacts, putting a separator line before every contact after
   * the first; two contacts give body1, separator, body2.
   */
  private String getContactsText() {
	  StringBuilder  msg = new StringBuilder();    int count = 0; 
	  
	//Prepare selected data for send.
	for(ContactInfoExt  contact: mContactsList) {
		if(++count  > 1) {
			msg.append("\n----------------------\n\n");
		}
		msg.append(getMsgBodyFromContact(contact));
	}
	  
	  return msg.toString();
  }

	/**
	 * Appends the display name if flagged, then each selected phone, email and address in that
	 * order, one per line. Each loop walks the selection list and reads the value list at the same
	 * index. A contact with nothing selected yields an empty string, although getContactsText
	 * still adds the separator before it.
	 */
	private String getMsgBodyFromContact(ContactInfoExt contact) {
		StringBuilder msg = new StringBuilder();
		
		if(contact.isIsDisplayNameSelected()) {
			msg.append(contact.getDisplayName()).append('\n');
		}
		
		for(int i = 0; i < contact.getPhoneNumberListSelected().size(); i++) {
			if(contact.getPhoneNumberListSelected().get(i)) {
				msg.append(contact.getPhoneNumberList().get(i)).append('\n');
			}		
		}
		
		for(int i = 0; i < contact.getEmailListSelected().size(); i++) {
			if(contact.getEmailListSelected().get(i)) {
				msg.append(contact.getEmailList().get(i)).append('\n');
			}		
		}

		for(int i = 0; i < contact.getAddressListSelected().size(); i++) {
			if(contact.getAddressListSelected().get(i)) {
				msg.append(contact.getAddressList().get(i)).append('\n');
			}		
		}

		return msg.toString();
	}
	
    /**
     * Lists names in getFilesDir() through the filter and removes each with deleteFile, which
     * resolves names in that same directory.
     */
    private void deleteVcfFiles() {
    File dir = getFilesDir();
   //Filter only files that ends with .vcf
     FilenameFilter fnf = new VcfFilenameFilter();
    
    String[] files  = dir.list(fnf);
    	for(int i = 0; i < files.length; i++) {
    		deleteFile(files[i]);
    	}
	
}


    /**
     * Used only by deleteVcfFiles; the dir argument is ignored and only the name is tested.
     */
    private static class VcfFilenameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			// The pattern matches the whole name, so only names ending in ".vcf" match.
			return name.matches("(.)*\\.vcf");
		}
    	
    }

    /**
     * Logs the request code, result code and data, then offers an interstitial whenever any
     * launched activity returns, whatever its result. The SMS and share flows both launch with
     * request code 1 and come back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	System.out.println(">>> requestCode = " + requestCode);
    	System.out.println(">>> resultCode = " + resultCode);
    	System.out.println(">>> data = " + data);
    	
    	//Use the new Admob Interstitial.
    	super.maybeShowAdmobInterstitial();
    }

	
	  /**
	   * .vcf files are removed before the base class teardown runs.
	   */
	  @Override
	    public void onDestroy() {
		    //Delete the .vcf files written to the files directory.
		     deleteVcfFiles(); 
		     super.onDestroy();
	  }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_send_contact, menu);
       
        // Premium users don't see the purchase item.
        if( PurchaseManager.isPremiumVersion(getApplicationContext()) ){
        	menu.findItem(R.id.get_contactos_plus).setVisible(false);
        }
		return true;
	}
	
	/**
	 * r records whether the item was handled; items not matched here go to the superclass.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onOptionsItemSelected(MenuItem item) {
    	Intent i = null;
		boolean r = false;
		
		switch (item.getItemId()) {

		case R.id.settings: {
		        i = new Intent(this, Preferences.class);
	        	startActivity(i);
	            r = true;
	        	break;
	        }
		 case R.id.more_apps: {
        		i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getText(R.string.android_market_link).toString()));
  
	            startActivity(i);
	        	 r = true;
	            break;
	        }		 
	     case R.id.get_contactos_plus: {
        		i = new Intent(this, BillingActivity.class);  
	            startActivity(i);
	        	 r = true;
	            break;
	        } 
		 // Puts the same selected-field text that SMS uses on the clipboard, labelled with the app
		 // name, then offers an interstitial.
		 case R.id.copy:  {
			
			 //Composing ClipData instance
		        ClipData clip = ClipData.newPlainText(getString(R.string.app_name), getContactsText());
		        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		        clipboard.setPrimaryClip(clip);					
										
			Toast.makeText(getApplicationContext(), getString(R.string.contact_details_copied),  Toast.LENGTH_LONG).show();
            
            //Use a new way of showing Ads, admob intertitial.
            super.maybeShowAdmobInterstitial();
             r = true;
            break;
		}
		case R.id.send_sms: {
			
            // From KitKat on, the text goes through ACTION_SEND, aimed at the default SMS app when
            // one exists; otherwise the system picks a handler. Earlier versions use ACTION_VIEW
            // with the sms_body extra and the mms-sms MIME type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getContactsText());
                if (defaultSmsPackageName != null)
                {
                    sendIntent.setPackage(defaultSmsPackageName);
                }
                startActivityForResult(sendIntent, 1);
            }
            else // For earlier versions use the generic SMS intent.
            {
            	 i = new Intent(Intent.ACTION_VIEW);
	             i.putExtra("sms_body", getContactsText());
                 i.setType("vnd.android-dir/mms-sms");
                 startActivityForResult(i, 1);	           
            }
            
             r = true;
            break;
		}
		case R.id.send_others: {
			i = new Intent(Intent.ACTION_SEND);
			String fileName;
			String msg = getContactsText();
		    // The signature is added by default, since the preference defaults to true. It goes
		    // after the contact text and is followed by a newline; the stored signature defaults
		    // to empty.
		    boolean addSignature = mSharedPrefs.getBoolean("add_email_signature", true);
		    if(addSignature) {
		        msg += mSharedPrefs.getString("default_preference_email_signature", "") + "\n";
		    }
			
		    // The name is the localized word for contacts, an underscore, the formatted date and
		    // ".vcf"; the same name becomes the subject when a vCard is attached.
		    fileName = getString(R.string.contacts) +"_" + Utils.getFormatedDate(new Date()) + ".vcf";
		    // A vCard is attached unless this is the user's own contact or the preference is off
		    // (it defaults to on). The external vCard takes precedence over rebuilding vCards from
		    // contact ids.
		    if(!mIsOwnContact && mSharedPrefs.getBoolean("preference_send_vcard_with_email", true)) {
		       i.setType("text/x-vcard");
		       String contents;
		       if(mExternalVCard != null) {
		    	   contents = mExternalVCard;
		       } else {
			   	   contents =  getVcard(); 
				}
				i.putExtra(Intent.EXTRA_STREAM, Utils.stringToFile(getApplicationContext(),contents,fileName));
				i.putExtra(Intent.EXTRA_SUBJECT, fileName);
		    } else {
		    	// Without an attachment, only the text is sent, under a localized subject.
		    	i.setType("text/html");
		        i.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.contacts).toString());
		    }
			
			i.putExtra(Intent.EXTRA_TEXT, msg);
		    // Wrapped in a chooser and launched with request code 1, so returning lands in
		    // onActivityResult and may show an interstitial.
		    startActivityForResult(Intent.createChooser(i, getString(R.string.share_action)), 1);

	        r = true;
            break;
		}
	
		default:
			r = super.onOptionsItemSelected(item);
		}
		
		return r;

	}
	


}
