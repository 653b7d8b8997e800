/*
 * Shows the signed-in user's own attendee profile on a drawer screen and offers the account
 * actions. Every onResume rebuilds the header photo, company line, bio, social links and match
 * tags from the attendee that the user field currently holds. The options menu opens the edit,
 * password and message screens. Logout clears the stored user, the API token and the local
 * repositories, then restarts at the splash screen with the task cleared.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.User;
import com.valreren.app.ui.widget.TagsView;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.PartUtil;

import java.util.ArrayList;

public class MyAccountActivity extends ValrerenDrawerActivity {
    /**
     * Read once when the activity instance is built, so valrerenContext must already be usable
     * then; each resume reuses this same User object.
     */
    User user = valrerenContext.getUserManager().getUser();
    
    Attendee attendee;
    
    View partInfoPhoto;
    
    TagsView matchSearch, matchOffer;
    
    View partTitleContent, editAccountButton;

    @Override
    protected void onResume() {
        super.onResume();
        
        // Re-read on every resume, so changes to this User's attendee show when returning from the
        // edit screens.
        attendee = user.getAttendee();
        
        partInfoPhoto = findViewById(R.id.part_info_photo);

        // May be null; the blur callback below checks it before loading any bitmap.
        final String photoUrl = attendee.getPhotoObject().detailMediumRect;
        
        // Joins company and title, e.g. company "Acme" and title "CEO" give "Acme - CEO"; a null
        // company or title is left out.
        String companyTitle = "";
        if ( attendee.company != null ) {
            companyTitle += attendee.company + " - ";
        }
        if ( attendee.title != null ) {
            companyTitle += attendee.title;
        }

        // Kept in a final local so the anonymous Runnable below can set its background.
        final View part_info_container = partInfoPhoto.findViewById(R.id.part_info_container);
        
        PartUtil.populatePartInfoPhoto(
                partInfoPhoto,
                attendee.name,
                companyTitle,
                photoUrl,
                valrerenContext.getPhotoManager().getAttendeeDetailConfig(),
                new Runnable() {
                    // Callback handed to PartUtil along with the photo. When it runs, it reloads
                    // the photo through PhotoManager, blurs it and sets it as the container
                    // background at alpha 100 out of 255.
                    @Override
                    public void run() {
                        // Blurred photo as header background
                        if ( Build.VERSION.SDK_INT >= 18 && photoUrl != null ) {
                            PhotoManager photoManager = valrerenContext.getPhotoManager();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Requests a full 32-bit decode so BitmapTools.blurBitmap gets an
                            // ARGB_8888 bitmap.
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap bitmapFromFile = photoManager.getBitmap(photoUrl, valrerenContext.getCurrentAppEvent(), options);
                            // If PhotoManager returns no bitmap, the background is left unchanged.
                            if ( bitmapFromFile != null ) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), BitmapTools.blurBitmap(MyAccountActivity.this, bitmapFromFile));
                                bitmapDrawable.setAlpha(100);
                                part_info_container.setBackground(bitmapDrawable);
                            }
                        }
                    }
                }
        );
        
        partTitleContent = findViewById(R.id.part_title_content);
        
        PartUtil.populatePartDetailLabelAndTextType1(partTitleContent, null, attendee.bio);
        
        ArrayList<SocialNet> socialNets = attendee.getSocialNetsObject();
        LinearLayout socialNetsView = (LinearLayout) findViewById(R.id.social_nets);
        PartUtil.populateSocialNets(this, socialNetsView, getLayoutInflater(), socialNets);
    
        // The section is set on each resume, and getSection() then supplies the id, type and name
        // for the Flurry page event.
        section = valrerenContext.getSectionManager().getMyAccountSection();
        flurryFragment.pageLogEvent("my_account", 
                FlurryTools.getParams(getSection().id, getSection().type, getSection().name, null));
        
        editAccountButton = findViewById(R.id.editAccountButton);
        
        // Opens the same edit screen as the action_my_account_edit menu item.
        editAccountButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, MyAccountEditActivity.class);
                startActivity(intent);
            }
        });
        
        View matchEditContainer = findViewById(R.id.matchEditContainer);
        // The match search and offer blocks are filled only when the context reports matches;
        // otherwise the whole container is hidden.
        if ( valrerenContext.hasMatches() ) {
            matchSearch = (TagsView) findViewById(R.id.matchSearch);
            matchOffer = (TagsView) findViewById(R.id.matchOffer);
            
            View editMatchSearchButton = findViewById(R.id.editMatchSearchButton);
            editMatchSearchButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyAccountActivity.this, MatchEditListActivity.class);
                    // The I_SEARCH extra selects the list: true here for the search items, false
                    // in the offer button below.
                    intent.putExtra("com.valreren.app.activity.MatchEditListActivity.I_SEARCH", true);
                    startActivity(intent);
                }
            });
            
            View editMatchOfferButton = findViewById(R.id.editMatchOfferButton);
            editMatchOfferButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyAccountActivity.this, MatchEditListActivity.class);
                    intent.putExtra("com.valreren.app.activity.MatchEditListActivity.I_SEARCH", false);
                    startActivity(intent);
                }
            });
            
            // The cast requires that findByIds return an ArrayList; the names of the found items
            // become the tag texts.
            ArrayList<MatchItem> ineed = (ArrayList<MatchItem>) valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchSearchIds(), null);
            ArrayList<String> ineedTags = new ArrayList<String>();
            for (MatchItem matchItem : ineed) {
                ineedTags.add(matchItem.name);
            }
            matchSearch.setTitle(getString(R.string.match_i_search_button));
            // Passes the tag names together with the string to use for the not-filled state.
            matchSearch.setTags(ineedTags, getString(R.string.match_i_search_not_filled));

            ArrayList<MatchItem> ioffer = (ArrayList<MatchItem>) valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchOfferIds(), null);
            ArrayList<String> iofferTags = new ArrayList<String>();
            for (MatchItem matchItem : ioffer) {
                iofferTags.add(matchItem.name);
            }
            matchOffer.setTitle(getString(R.string.match_i_offer_button));
            matchOffer.setTags(iofferTags, getString(R.string.match_i_offer_not_filled));
        } else {
            matchEditContainer.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_my_account;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_account, menu);
        // The edit-matches item is inflated but always hidden on this screen.
        menu.findItem(R.id.action_edit_matches).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() ) {
            case R.id.action_my_account_edit:
                Intent intent = new Intent(this, MyAccountEditActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_edit_matches:
                Intent intent3 = new Intent(this, MatchEditActivity.class);
                startActivity(intent3);
                return true;
            case R.id.action_my_account_edit_password:
                Intent intent1 = new Intent(this, MyAccountEditPasswordActivity.class);
                startActivity(intent1);
                return true;
            case R.id.action_my_account_messages:
                Intent intent2 = new Intent(this, MessagesThreadListActivity.class);
                intent2.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                startActivity(intent2);
                return true;
            // Logout removes the user and token first, then local message threads and messages. In
            // a multi-event app it also drops the stored events and the current event.
            case R.id.action_logout:
                UserManager userManager = valrerenContext.getUserManager();
                userManager.deleteUser();
                ApiManager apiManager = valrerenContext.getApiManager();
                apiManager.deleteToken();
                valrerenContext.getDatabaseManager().getMessageThreadRepository().deleteAll();
                
                if ( valrerenContext.isMultiEvent() ) {
                    valrerenContext.getDatabaseManager().getAppEventRepository().deleteAll();
                    valrerenContext.setCurrentAppEvent(null);
                }
                
                valrerenContext.getDatabaseManager().getMessageRepository().deleteAll();
    
                Intent intent4 = new Intent(getApplicationContext(), SplashActivity.class);
                // NEW_TASK with CLEAR_TASK discards the existing back stack, so Back cannot return
                // to this logged-out screen; EXIT is passed to the splash screen.
                intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent4.putExtra("EXIT", true);
                startActivity(intent4);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * This screen starts no API tasks, so finished-task callbacks are ignored.
     */
    @Override
    public void onTaskFinished(Integer key, Object result, ApiException e) {}

    @Override
    protected Section getFakeSectionActive() {
        return valrerenContext.getSectionManager().getMyAccountSection();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

}
