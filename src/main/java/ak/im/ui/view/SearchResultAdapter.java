/*
 * Turns a list of SearchResultModel objects into rows of an Android list, choosing one of many row
 * layouts from each model's numeric type. getView either inflates a row or reuses a recycled one.
 * It caches the row's child views in a per-type holder kept as the view's tag, then binds that
 * holder. Avatars go through loadAvatar and the load*Avatar helpers, and matched fields go through
 * the set*Field helpers, which write "label:snippet" text with the keyword colored main_green.
 * buildSnippet cuts the window around a match and shares the contextLength width with
 * setMessageField. The keywords and click listeners are plain fields filled in through the setters
 * at the end, and rows read them only while being bound, so a change shows on a row the next time
 * that row is bound.
 */
package ak.im.ui.view;

import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import app.display.OrgDepartmentManager;
import codec.StringHelper;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.BotSearchResultModel;
import ak.im.module.CSearchResultModel;
import ak.im.module.ChannelSearchResultModel;
import ak.im.module.GSearchResultModel;
import ak.im.module.Group;
import ak.im.module.MSearchResultModel;
import ak.im.module.SearchResultModel;
import ak.im.module.StgBotSearchResultModel;
import ak.im.module.StgChannelSearchResultModel;
import ak.im.module.StgGSearchResultModel;
import ak.im.module.StgUSearchResultModel;
import ak.im.module.USearchResultModel;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.BotManager;
import im.sdk.manager.ChannelManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.GroupManager;
import ak.im.ui.activity.SearchActivity;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    /**
     * Fetched once in the constructor from the activity's LAYOUT_INFLATER_SERVICE and reused for
     * every row that getView inflates.
     */
    private LayoutInflater inflater;
    //用户添加按钮的监听器
    private android.view.View.OnClickListener addUserListener;
    /**
     * Raw List of SearchResultModel held by reference to the caller's list, so removeAResult edits
     * that same list. getCount treats null as empty, while getItem and removeAResult need it
     * non-null.
     */
    private List results ;
    /**
     * Keyword that every highlight and snippet search looks for. The helpers lowercase the text
     * but use this value as given before indexOf, so letters in it only match when they are
     * lowercase.
     */
    private String searchKeyWords = "";
    /**
     * Display form of the keyword, used only by type 17 rows: it fills the search_more_after_click
     * strings and is the value StringUtils.bonchatJudgePhone checks before the local and national
     * sub-rows are shown.
     */
    private String showSearchKeyWords = "";
    /**
     * Shared click listener put on the root view of every row type except 12; the row's model is
     * stored as that root view's tag next to it.
     */
    private View.OnClickListener itemListener;
    /**
     * Supplies string resources, the main_green color and, for type 17 rows, the current search
     * type from getmSearchType.
     */
    private SearchActivity activity;
    /**
     * Width of the context window: buildSnippet keeps up to this many characters before and after
     * the keyword, and setMessageField keeps this many after it.
     */
    private  int contextLength =3;
    /**
     * Click listener for the op button on type 20 rows, whose label is follow_channel; the model
     * goes into the button tag.
     */
    private android.view.View.OnClickListener followChannelListener;
    /**
     * Attached to the national sub-row of type 17 rows when the keyword passes the phone check,
     * with the model as that sub-row's tag.
     */
    private android.view.View.OnClickListener itemListenerN;
    /**
     * Attached to the local sub-row of type 17 rows under the same phone check, also with the
     * model as tag.
     */
    private android.view.View.OnClickListener itemListenerL;
    /**
     * Click listener for the request_join op button on type 14 rows.
     */
    private View.OnClickListener joinGroupListener;
    /**
     * Click listener for the follow_bot op button on type 24 rows.
     */
    private View.OnClickListener followBotListener;

    /**
     * Stores the list and the activity and takes the inflater from the activity; a null list makes
     * the adapter report no rows until refreshList supplies one.
     */
    public SearchResultAdapter(SearchActivity activity,List<SearchResultModel> list) {
        results = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    /**
     * Looks the bot up by the model's name through BotManager.getBotByName. When no bot is found
     * it logs and shows ic_default_bot. Otherwise it hands the bot's avatarKey to displayBot,
     * together with ai_bot_head for custom bots or ic_default_bot for the rest.
     */
    private void loadBotAvatar(ImageView imageView, SearchResultModel m) {
        AKBot channel = BotManager.getSingleton().getBotByName(m.getName());
        if(channel == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"channel is null some error happened");
            imageView.setImageResource(DrawableResources2.ic_default_bot);
            return;
        }
        GlideImageManager.getInstance().displayBot(channel.avatarKey,imageView, channel.isCustom ? DrawableResources2.ai_bot_head : DrawableResources2.ic_default_bot);
    }

    /**
     * Renders one matched bot field as "label:snippet". Key 5381 takes the bot_id label, 5382
     * bot_des and 5383 bot_name, and any other key keeps the label from
     * StringHelper.getEmptyString(). The value is read from the model's content array under the
     * same key and shortened by buildSnippet around the first match, and that match is colored
     * inside the shortened text. A null model is only logged and the view is left untouched.
     */
    private void setBotField(TextView textView, BotSearchResultModel m, int key) {
        if(m == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"m is null set nickname is failed");
            return;
        }
        String name = StringHelper.getEmptyString();
        switch (key) {
            case 5381:
                name = ResourceUtils.getString(activity, StringResourceIds.bot_id);
                break;
            case 5382:
                name = ResourceUtils.getString(activity, StringResourceIds.bot_des);
                break;
            case 5383:
                name = ResourceUtils.getString(activity, StringResourceIds.bot_name);
                break;

        }
        String text = m.getmContentArray().get(key);
        String showText;
        // Position of the first match in the full value; buildSnippet needs it and the match end
        // to decide where to cut.
        int keyStart =  text.toLowerCase().indexOf(searchKeyWords);
        showText = buildSnippet(keyStart, keyStart + searchKeyWords.length(), text);
        // The leading "..." that buildSnippet may add moves the match, so it is searched for again
        // in showText and then shifted by the label length plus one for the colon. Example: label
        // "ID", text "hello world foo", keyword "world": showText is "...lo world fo...", the
        // match sits at 6 in it, so the span starts at 6 + 2 + 1 = 9 of "ID:...lo world fo...".
        int keyStart2 = showText.toLowerCase().indexOf(searchKeyWords) + name.length() + 1;
        int keyFinish = keyStart2 + searchKeyWords.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name + ":" + showText);
        int c = activity.getResources().getColor(ColorRes2.main_green);
        // SPAN_EXCLUSIVE_INCLUSIVE means text later inserted right after the keyword would also be
        // colored while text inserted before it would not; this only matters if the displayed text
        // is edited afterwards.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(c), keyStart2, keyFinish,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    /**
     * Same "label:snippet" rendering for a call log result: 5123 takes mobile_no, 5124 nickname
     * and 5122 asimid. getView calls it only for the second key of a call log row with two or more
     * entries; the first entry there is shown with the x_call_log string appended.
     */
    private void setCallLogField(TextView textView, CSearchResultModel m, int key) {
        if(m == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"m is null set nickname is failed");
            return;
        }
        String name = StringHelper.getEmptyString();
        switch (key) {
            case 5123:
                name = ResourceUtils.getString(activity, StringResourceIds.mobile_no);
                break;
            case 5124:
                name = ResourceUtils.getString(activity, StringResourceIds.nickname);
                break;
            case 5122:
                name = ResourceUtils.getString(activity, StringResourceIds.asimid);
                break;
        }
        String text = m.getmContentArray().get(key);
        int keyStart =  text.toLowerCase().indexOf(searchKeyWords);
        String showText = buildSnippet(keyStart, keyStart + searchKeyWords.length(), text);
        // As in setBotField, the match is found again in the snippet and offset past the label and
        // the colon.
        int keyStart2 = showText.toLowerCase().indexOf(searchKeyWords) + name.length() + 1;
        int keyFinish = keyStart2 + searchKeyWords.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name + ":" + showText);
        int c = activity.getResources().getColor(ColorRes2.main_green);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(c), keyStart2, keyFinish,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    /**
     * Looks the channel up by name through ChannelManager.getChannelByName and hands its avatarKey
     * to displayChannel; a missing channel is logged and ic_default_channel is shown instead.
     */
    private void loadChannelAvatar(ImageView imageView, SearchResultModel m) {
        AKChannel channel = ChannelManager.getSingleton().getChannelByName(m.getName());
        if(channel == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"channel is null some error happened");
            imageView.setImageResource(DrawableResources2.ic_default_channel);
            return;
        }
        GlideImageManager.getInstance().displayChannel(channel.avatarKey,imageView);
    }

    /**
     * Renders a channel field as "label:snippet": 5377 uses channel_id, 5378 channel_org, 5379
     * channel_intro and 5380 channel_name, with the same snippet and offset steps as setBotField.
     */
    private void setChannelField(TextView textView, ChannelSearchResultModel m, int key) {
        if(m == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"m is null set nickname is failed");
            return;
        }
        String name = StringHelper.getEmptyString();
        switch (key) {
            case 5377:
                name = ResourceUtils.getString(activity, StringResourceIds.channel_id);
                break;
            case 5378:
                name = ResourceUtils.getString(activity, StringResourceIds.channel_org);
                break;
            case 5379:
                name = ResourceUtils.getString(activity, StringResourceIds.channel_intro);
                break;
            case 5380:
                name = ResourceUtils.getString(activity, StringResourceIds.channel_name);
                break;

        }
        String text = m.getmContentArray().get(key);
        int keyStart =  text.toLowerCase().indexOf(searchKeyWords);
        String showText = buildSnippet(keyStart, keyStart + searchKeyWords.length(), text);
        int keyStart2 = showText.toLowerCase().indexOf(searchKeyWords) + name.length() + 1;
        int keyFinish = keyStart2 + searchKeyWords.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name + ":" + showText);
        int c = activity.getResources().getColor(ColorRes2.main_green);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(c), keyStart2, keyFinish,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    /**
     * Finds the group by the model's name with GroupManager.getGroupBySimpleName and lets
     * displayGroupAvatar draw it from the Group object; when no group matches, it logs and shows
     * ic_default_group.
     */
    private void loadGroupAvatar(ImageView imageView, SearchResultModel m) {
        Group group = GroupManager.getInstance().getGroupBySimpleName(m.getName());
        if(group == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"group is null some error happened");
            imageView.setImageResource(DrawableResources2.ic_default_group);
            return;
        }
        GlideImageManager.getInstance().displayGroupAvatar(group,imageView);
    }

    /**
     * Renders a group field. Keys 4353 and 4355 go through the usual "label:snippet" path with the
     * group_akey_id or group_description label. Key 4354 instead lists every member name, colors
     * the match inside each one, and returns before the snippet path runs.
     */
    private void setGroupField(TextView textView, GSearchResultModel m, int key) {
        if(m == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"m is null set nickname is failed");
            return;
        }
        String name = "";
        switch (key) {
            case 4353:
                name = ResourceUtils.getString(activity, StringResourceIds.group_akey_id);
                break;
            case 4354:
                name = ResourceUtils.getString(activity, StringResourceIds.include_mem);
                // The member value is a JSON array of names, parsed with fastjson. The names are
                // joined after "label:" with the splitflag string between them, and no snippet
                // cutting is applied, so the whole list is shown.
                StringBuilder namearray = new StringBuilder();
                namearray.append(name).append(":");
                String text = m.getmContentArray().get(key);
                int c = activity.getResources().getColor(ColorRes2.main_green);
                com.alibaba.fastjson.JSONArray jsonArray = com.alibaba.fastjson.JSON.parseArray(text);
                int array[] = new int[jsonArray.size()];
                for (int i = 0; i < jsonArray.size(); i++) {
                    if (i > 0 && i < jsonArray.size())  namearray.append(ResourceUtils.getString(activity,StringResourceIds.splitflag));
                    String string = jsonArray.getString(i);
                    // Records where the match in this name will land in the joined text, before
                    // the name is appended: the current length plus the match index in the
                    // lowercased name. Example: if "label:" is 8 characters and the keyword is
                    // "li", "Alice" gives 8 + 1 = 9. The length is then 13, the separator adds its
                    // own length k, and "Lily" gives 13 + k + 0.
                    array[i] = namearray.length() + string.toLowerCase().indexOf(searchKeyWords);
                    namearray.append(string);
                }
                SpannableStringBuilder b = new SpannableStringBuilder(namearray.toString());
                // One green span per member, each as long as the keyword, at the offsets collected
                // above.
                for (int anArray : array) {
                    b.setSpan(new ForegroundColorSpan(c),
                            anArray,
                            anArray + searchKeyWords.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                textView.setText(b);
                return;
            case 4355:
                name = ResourceUtils.getString(activity, StringResourceIds.group_description);
                break;
        }
        // Shared path for 4353 and 4355: snippet around the first match, then the match offset by
        // the label and the colon.
        String text = m.getmContentArray().get(key);
        int keyStart =  text.toLowerCase().indexOf(searchKeyWords);
        String showText = buildSnippet(keyStart, keyStart + searchKeyWords.length(), text);
        int keyStart2 = showText.toLowerCase().indexOf(searchKeyWords) + name.length() +1;
        int keyFinish = keyStart2 + searchKeyWords.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name + ":" +showText);
        int c = activity.getResources().getColor(ColorRes2.main_green);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(c), keyStart2, keyFinish,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    /**
     * Fills the content line of a type 5 message row. Key 4609 resolves a sender prefix: the you
     * string when the message source equals the logged-in username, otherwise the source user's
     * display name, or nothing when UserManager has no such user. Several matching messages give a
     * count line. A single never_burn message gives its text with the match colored. A
     * burn_after_read message gives a fixed placeholder behind the sender prefix.
     */
    private void setMessageField(TextView textView, MSearchResultModel m, int key) {
        if(m == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"m is null set nickname is failed");
            return;
        }
        String sender = StringHelper.getEmptyString();
        switch (key) {
            case 4609:
                String src=m.getmSrc();
                String mineUsername = AppConfigManager.getInstance().getUsername();
                if(mineUsername.equals(src)){
                    sender = ResourceUtils.getString(activity, StringResourceIds.you);
                } else {
                    User user=UserManager.getInstance().getUserInfoByName(src,false,false);
                    if(null!=user){
                        sender =user.getDisplayName();
                    }else{
                        sender ="";
                    }
                }
                break;
        }

        StringBuilder contentWithSender = new StringBuilder();
        boolean hasSender =false;
        // "sender:" is written only when the sender differs from StringHelper.getEmptyString();
        // hasSender records this so the offsets below can add one for the colon.
        if(!StringHelper.getEmptyString().equals(sender)) {
            contentWithSender.append(sender).append(":");
            hasSender =true;
        }

        //不止一条同时包含搜索关键字的消息
        if(m.getmMsgCount() > 1) {
            // Shows the x_relate_chat_record string filled with the message count; the content
            // array and the sender prefix are not used in this branch.
            textView.setText(ResourceUtils.getString(activity,StringResourceIds.x_relate_chat_record, m.getmMsgCount()));
        } else if ("never_burn".equals(m.getmDestroy())) {
            //只有一条消息包含搜索关键字
            String content;
            String text = m.getmContentArray().get(key);
            // keyStart is an offset into contentWithSender, not into text: the match index plus
            // the sender length, plus one for the colon when there is a prefix. Example: sender
            // "Bob", text "a hello", keyword "hello": 2 + 3 + 1 = 6, which is where "hello" starts
            // in "Bob:a hello".
            int keyStart = text.toLowerCase().indexOf(searchKeyWords) + sender.length()+(hasSender?1:0);
            int keyFinish = keyStart + searchKeyWords.length();
            // Cuts the message contextLength characters after the match, subtracting the prefix
            // length again so the cut is made in text coordinates. Example with no sender: text
            // "say hello to everyone" (21 characters), keyword "hello" at 4, keyFinish 9; 9 + 3 =
            // 12 < 21, so content is "say hello to". Unlike buildSnippet, nothing before the match
            // is dropped and no "..." is added.
            if (keyFinish + contextLength < text.length()) {
                content = text.substring(0, keyFinish + contextLength-sender.length()-(hasSender?1:0));
            } else {
                content = text;
            }
            contentWithSender.append(content);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contentWithSender.toString());
            int c = activity.getResources().getColor(ColorRes2.main_green);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(c), keyStart, keyFinish,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(spannableStringBuilder);
        } else if ("burn_after_read".equals(m.getmDestroy())) {//阅后即焚类型
            // The body of a burn_after_read message is replaced by the this_is_should_burn_msg
            // string and nothing is highlighted; plain text is set, not a spannable.
            String content = ResourceUtils.getString(activity, StringResourceIds.this_is_should_burn_msg);
            contentWithSender.append(content);
            textView.setText(contentWithSender.toString());
        }
    }

    /**
     * Same as loadBotAvatar except that the bot comes from BotManager.getTempBotByName; used for
     * type 24 rows and for bot chats in type 5 rows does not reach here.
     */
    private void loadTempBotAvatar(ImageView imageView, SearchResultModel model) {
        AKBot channel = BotManager.getSingleton().getTempBotByName(model.getName());
        if(channel == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"stg bot is null some error happened");
            imageView.setImageResource(DrawableResources2.ic_default_bot);
            return;
        }
        GlideImageManager.getInstance().displayBot(channel.avatarKey,imageView, channel.isCustom ? DrawableResources2.ai_bot_head : DrawableResources2.ic_default_bot);
    }

    /**
     * Same rendering and key labels as setBotField, applied to the StgBotSearchResultModel of type
     * 24 rows.
     */
    private void setTempBotField(TextView textView, StgBotSearchResultModel m, int key) {
        if(m == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"m is null set nickname is failed");
            return;
        }
        String name = StringHelper.getEmptyString();
        switch (key) {
            case 5381:
                name = ResourceUtils.getString(activity, StringResourceIds.bot_id);
                break;
            case 5382:
                name = ResourceUtils.getString(activity, StringResourceIds.bot_des);
                break;
            case 5383:
                name = ResourceUtils.getString(activity, StringResourceIds.bot_name);
                break;

        }
        String text = m.getmContentArray().get(key);
        String showText;
        int keyStart =  text.toLowerCase().indexOf(searchKeyWords);
        showText = buildSnippet(keyStart, keyStart + searchKeyWords.length(), text);
        int keyStart2 = showText.toLowerCase().indexOf(searchKeyWords) + name.length() + 1;
        int keyFinish = keyStart2 + searchKeyWords.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name + ":" + showText);
        int c = activity.getResources().getColor(ColorRes2.main_green);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(c), keyStart2, keyFinish,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    /**
     * Same as loadChannelAvatar but the channel comes from ChannelManager.getTempChannelByName,
     * for type 20 rows.
     */
    private void loadTempChannelAvatar(ImageView imageView, SearchResultModel model) {
        AKChannel channel = ChannelManager.getSingleton().getTempChannelByName(model.getName());
        if(channel == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"stg channel is null some error happened");
            imageView.setImageResource(DrawableResources2.ic_default_channel);
            return;
        }
        GlideImageManager.getInstance().displayChannel(channel.avatarKey,imageView);
    }

    /**
     * Same labels and snippet steps as setChannelField, for the StgChannelSearchResultModel of
     * type 20 rows.
     */
    private void setTempChannelField(TextView textView, StgChannelSearchResultModel m, int key) {
        if(m == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"m is null set nickname is failed");
            return;
        }
        String name = StringHelper.getEmptyString();
        switch (key) {
            case 5377:
                name = ResourceUtils.getString(activity, StringResourceIds.channel_id);
                break;
            case 5378:
                name = ResourceUtils.getString(activity, StringResourceIds.channel_org);
                break;
            case 5379:
                name = ResourceUtils.getString(activity, StringResourceIds.channel_intro);
                break;
            case 5380:
                name = ResourceUtils.getString(activity, StringResourceIds.channel_name);
                break;

        }
        String text = m.getmContentArray().get(key);
        int keyStart =  text.toLowerCase().indexOf(searchKeyWords);
        String showText = buildSnippet(keyStart, keyStart + searchKeyWords.length(), text);
        int keyStart2 = showText.toLowerCase().indexOf(searchKeyWords) + name.length() + 1;
        int keyFinish = keyStart2 + searchKeyWords.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name + ":" + showText);
        int c = activity.getResources().getColor(ColorRes2.main_green);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(c), keyStart2, keyFinish,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    /**
     * Same as loadGroupAvatar but the group comes from GroupManager.getOneGroupFromTempGroup, for
     * type 14 rows.
     */
    private void loadTempGroupAvatar(ImageView imageView, SearchResultModel m) {
        Group group = GroupManager.getInstance().getOneGroupFromTempGroup(m.getName());
        if(group == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"stg group is null some error happened");
            imageView.setImageResource(DrawableResources2.ic_default_group);
            return;
        }
        GlideImageManager.getInstance().displayGroupAvatar(group,imageView);
    }

    /**
     * Same structure as setGroupField for a StgGSearchResultModel: 4354 lists all members with
     * each match colored and returns early, while 4353 and 4355 use the "label:snippet" path.
     * getView only ever passes the first key of a type 14 row.
     */
    private void setTempGroupField(TextView textView, StgGSearchResultModel m, int key) {
        if(m == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"m is null set nickname is failed");
            return;
        }
        String name = StringHelper.getEmptyString();
        switch (key) {
            case 4353:
                name = ResourceUtils.getString(activity, StringResourceIds.group_akey_id);
                break;
            case 4354:
                name = ResourceUtils.getString(activity, StringResourceIds.include_mem);
                StringBuilder namearray=new StringBuilder();
                namearray.append(name).append(":");
                String text = m.getmContentArray().get(key);
                int c = activity.getResources().getColor(ColorRes2.main_green);
                com.alibaba.fastjson.JSONArray jsonArray= com.alibaba.fastjson.JSON.parseArray(text);
                int array[] =new int[jsonArray.size()];
                for(int i=0;i<jsonArray.size();i++){
                    if(i>0&&i<jsonArray.size())namearray.append(ResourceUtils.getString(activity,StringResourceIds.splitflag));
                    String string=jsonArray.getString(i);
                    // Here the match index is taken from the member name as stored, without
                    // lowercasing it, so the offsets follow the name's original case.
                    array[i]=namearray.length()+string.indexOf(searchKeyWords);
                    namearray.append(string);
                }
                SpannableStringBuilder b = new SpannableStringBuilder(namearray.toString());
                for(int i:array){
                    b.setSpan(new ForegroundColorSpan(c),
                            i,
                            i + searchKeyWords.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                textView.setText(b);
                return;
            case 4355:
                name = ResourceUtils.getString(activity, StringResourceIds.group_description);
                break;
        }
        String text = m.getmContentArray().get(key);
        int keyStart =  text.toLowerCase().indexOf(searchKeyWords);
        String showText = buildSnippet(keyStart, keyStart + searchKeyWords.length(), text);
        int keyStart2 = showText.toLowerCase().indexOf(searchKeyWords) + name.length() + 1;
        int keyFinish = keyStart2 + searchKeyWords.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name + ":" + showText);
        int c = activity.getResources().getColor(ColorRes2.main_green);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(c), keyStart2, keyFinish,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    /**
     * Looks the user up with UserManager.getOneTempUser by the model's name and lets
     * displayUserAvatar draw it; when none is found it logs and shows ic_default_male. Unlike
     * loadUserAvatar, there is no check against the logged-in username.
     */
    private void loadTempUserAvatar(ImageView imageView, SearchResultModel m) {
        User user = UserManager.getInstance().getOneTempUser(m.getName());
        if(user == null) {
            Log.w(SearchResultAdapter.class.getSimpleName()," stg user is null some error happened");
            imageView.setImageResource(DrawableResources2.ic_default_male);
            return;
        }
        GlideImageManager.getInstance().displayUserAvatar(user,imageView);
    }

    /**
     * Writes one field of a temp-user result as "label:snippet". Keys 4097 to 4101 pick the label.
     * The name read from the model is not part of the output.
     */
    private void setTempUserField(TextView textView, StgUSearchResultModel m, int key) {
        if(m == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"m is null set nickname is failed");
            return;
        }
        String name = m.getName();
        String text;
        String name2 = StringHelper.getEmptyString();
        switch (key) {
            case 4097:
                name2 = ResourceUtils.getString(activity, StringResourceIds.mobile_no);
                break;
            case 4098:
                name2 = ResourceUtils.getString(activity, StringResourceIds.asimid);
                break;
            case 4101:
                name2 = ResourceUtils.getString(activity, StringResourceIds.region);
                break;
            case 4099:
                name2 = ResourceUtils.getString(activity, StringResourceIds.nickname);
                break;
            case 4100:
                name2 = ResourceUtils.getString(activity, StringResourceIds.signature);
                break;

        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(name2);
        stringBuilder.append(":");
        text = m.getmContentArray().get(key);
        // A phone value longer than the keyword is not shown: the row gets "label:" followed by
        // the hide_phone string and returns before any snippet or highlight. Only a phone value no
        // longer than the keyword reaches the snippet path below.
        if(key==4097&&m.getmContentArray().get(4097).length()>searchKeyWords.length()){
            stringBuilder.append(StringUtils.getStrByResId(StringResourceIds.hide_phone));
            textView.setText(stringBuilder.toString());
            return;
        }
        String keyWord = searchKeyWords;
        // When StringUtils.isContainsSplicerName accepts the keyword, only the part before its
        // first ":" is searched for and highlighted; for "bob:x" the search is for "bob".
        if(StringUtils.isContainsSplicerName(keyWord)){
            String[] split = keyWord.split(":");
            keyWord = split[0];
        }
        // From here on keyWord, not searchKeyWords, drives the search, the snippet bounds and the
        // span length.
        int keyStart =  text.toLowerCase().indexOf(keyWord);
        String showText = buildSnippet(keyStart, keyStart + keyWord.length(), text);
        int keyStart2 = showText.toLowerCase().indexOf(keyWord) + name2.length() + 1;
        int keyFinish = keyStart2 + keyWord.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stringBuilder.append(showText).toString());
        int c = activity.getResources().getColor(ColorRes2.main_green);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(c), keyStart2, keyFinish,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    /**
     * Colors the first occurrence of searchKeyWords in a display name. Only the name is lowercased
     * for matching, and when there is no match the name is set uncolored. Example: "Alice" with
     * keyword "li" colors characters 1 up to 3, that is "li".
     */
    private void setHighlightedName(TextView textView, String nickname) {

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(nickname);
        int keyStart =  nickname.toLowerCase().indexOf(searchKeyWords);
        if (-1 != keyStart) {
            int c = activity.getResources().getColor(ColorRes2.main_green);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(c), keyStart, keyStart+searchKeyWords.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(spannableStringBuilder);
    }

    /**
     * Compares the model's name with the logged-in username: a match uses UserManager.getUserMe,
     * and anything else goes through getUserInfoByName with both flags false. A null user is
     * logged and replaced by ic_default_male; otherwise displayUserAvatar draws it.
     */
    private void loadUserAvatar(ImageView imageView, SearchResultModel m) {
        String mineUsername = AppConfigManager.getInstance().getUsername();
        User u;
        if(mineUsername.equals(m.getName())) {
            u = UserManager.getInstance().getUserMe();
        } else {
            u = UserManager.getInstance().getUserInfoByName(m.getName(), false, false);
        }
        if(u == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"user is null some error happened");
            imageView.setImageResource(DrawableResources2.ic_default_male);
            return;
        }
        GlideImageManager.getInstance().displayUserAvatar(u,imageView);
    }

    /**
     * Renders one user field as "label:snippet" into textView and fills orgTextView from the user
     * passed in. Labels: 4099 nickname, 4100 signature, 4098 asimid, 4101 region and 4097
     * mobile_no. Because orgTextView is set on every call, a row with two fields sets the same org
     * view twice from the same user.
     */
    private void setUserField(TextView textView,TextView orgTextView, USearchResultModel m, int key,User user) {
        if(m == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"m is null set nickname is failed");
            return;
        }
        String name = "";
        switch (key) {
            case 4099:
                name = ResourceUtils.getString(activity, StringResourceIds.nickname);
                break;
            case 4100:
                name = ResourceUtils.getString(activity, StringResourceIds.signature);
                break;
            case 4098:
                name = ResourceUtils.getString(activity, StringResourceIds.asimid);
                break;
            case 4101:
                name = ResourceUtils.getString(activity, StringResourceIds.region);
                break;
            case 4097:
                name = ResourceUtils.getString(activity, StringResourceIds.mobile_no);
                break;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(name);
        stringBuilder.append(":");

        String text = m.getmContentArray().get(key);
        // The phone number is formatted by AkeyChatUtils.newShowPhone, with the country looked up
        // from the same number, before matching. The keyword is therefore searched for and
        // highlighted in the formatted text rather than in the stored value.
        if(key == 4097){
            String mobile = text;
            mobile = AkeyChatUtils.newShowPhone(mobile, AppConfigManager.getInstance().getCountryBeanByPhone(mobile));
            text = mobile;
        }
        int keyStart =  text.toLowerCase().indexOf(searchKeyWords);
        String showText = buildSnippet(keyStart, keyStart + searchKeyWords.length(), text);
        int keyStart2 = showText.toLowerCase().indexOf(searchKeyWords) + name.length()+1;
        int keyFinish = keyStart2 + searchKeyWords.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stringBuilder.append(showText).toString());
        int c = activity.getResources().getColor(ColorRes2.main_green);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(c), keyStart2, keyFinish,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableStringBuilder);
        // The organisation line shows OrgDepartmentManager.getUserSimpleOrgName for the user. It
        // is hidden with GONE when that name is null or empty, so the row takes no space for it.
        String orgName = OrgDepartmentManager.getUserSimpleOrgName(user);
        if (TextUtils.isEmpty(orgName)) {
            orgTextView.setVisibility(View.GONE);
        } else {
            orgTextView.setText(orgName);
            orgTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 获取关键字附近的内容
     * @param keyStart 关键字开始位置
     * @param keyFinish 关键字结束位置
     * @param text 要取出子串的原始文本
     * @return 关键字周围的文本
     */
    private String buildSnippet(int keyStart,int keyFinish,String text) {
        // Cuts the text to a window of contextLength characters on each side of the match and
        // marks cut ends with "...". Example: "hello world foo" with "world" (keyStart 6,
        // keyFinish 11). Since 6 > 3, s becomes "..." plus the text from 3, "...lo world foo", and
        // end becomes 11 - 6 + 3 + 3 = 11. Then 11 + 3 = 14 < 15, so s is cut to "...lo world fo"
        // and gets a trailing "...".
        String s = text;
        int end = keyFinish;
        // A head is dropped only when more than contextLength characters precede the match; with
        // keyStart from 0 to 3 the text keeps its start and end stays at keyFinish.
        if(keyStart > contextLength) {
            s = "..." + text.substring(keyStart - contextLength);
            // Moves end into the coordinates of the new string: the match now begins after
            // contextLength characters plus the three-character "..." prefix, so end is that start
            // plus the match length.
            end = keyFinish - keyStart + contextLength + "...".length();
        }
        // The tail is dropped only when more than contextLength characters follow the match in s;
        // otherwise s keeps the original ending and gets no trailing "...".
        if(end + contextLength < s.length()){
            s = s.substring(0 ,end + contextLength) + "...";
        }
        return s;
    }


    /**
     * 设置搜索结果中的头像
     * @param iv 设置的imageView
     * @param m 构造头像需要的model
     */
    protected void loadAvatar(ImageView iv,SearchResultModel m) {
        // A null model is only logged; the image view is not touched.
        if(m == null) {
            Log.w(SearchResultAdapter.class.getSimpleName()," m is null some error happened");
            return;
        }
        // The row type decides the lookup. 1 and 10 use loadUserAvatar, 3 the group lookup, and 19
        // and 23 the channel and bot lookups. 13, 14, 20 and 24 use the temp lookups. Other types
        // leave the image view unchanged.
        switch (m.getType()) {
            case 1:
            case 10:
                loadUserAvatar(iv, m);
                break;
            case 3:
                loadGroupAvatar(iv, m);
                break;
            case 5:
                // A type 5 model is cast to MSearchResultModel so its chat type can choose among
                // the group, single, channel and bot lookups; any other chat type sets no image
                // here.
                String chatm = ((MSearchResultModel) m).getmChatType();
                if ("group".equals(chatm)){
                    loadGroupAvatar(iv, m);
                }else if ("single".equals(chatm)){
                    loadUserAvatar(iv, m);
                }else if ("channel".equals(chatm)){
                    loadChannelAvatar(iv, m);
                }
                else if ("bot".equals(chatm)){
                    loadBotAvatar(iv, m);
                }
                break;
            case 13:
                loadTempUserAvatar(iv, m);
                break;
            case 14:
                loadTempGroupAvatar(iv, m);
                break;
            case 20:
                loadTempChannelAvatar(iv, m);
                break;
            case 19:
                loadChannelAvatar(iv, m);
                break;
            case 23:
                loadBotAvatar(iv, m);
                break;
            case 24:
                loadTempBotAvatar(iv, m);
                break;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the model at the position; getItemViewType and getView cast it to
        // SearchResultModel.
        return results.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to lie between 0 and this count minus
        // one. The types handled here run up to 25, so 31 leaves room, and any model type must
        // stay below 31.
        return 31;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the model's getType, so the recycler only hands back views inflated for
        // the same type, which is what lets getView cast the tag straight to the matching holder.
        return ((SearchResultModel)getItem(position)).getType();
    }

    @Override
    public long getItemId(int i) {
        // Uses the position itself as the id, so ids change when refreshList or removeAResult
        // shifts the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Binds one row in three steps. With no recycled view, it inflates the layout for the
        // type, then builds and tags its holder. With a recycled view, it reads the holder back
        // from the tag. Then a second switch on the same type fills that holder from the model.
        // Only the holder local for the current type is non-null, so each binding case must use
        // the holder of its own type.
        int type = getItemViewType(i);
        SearchResultModel m = (SearchResultModel)getItem(i);
        // One local per holder class; all start null and only the one matching the type gets
        // assigned in either branch.
        UserItemHolder holder = null;
        MoreUserHolder holder2 = null;
        GroupItemHolder holder3 = null;
        MoreGroupHolder holder4 = null;
        MessageItemHolder holder5 = null;
        MoreMessageHolder holder6 = null;
        CallLogItemHolder holder7 = null;
        MoreCallLogHolder holder8 = null;
        TitleHolder holder9 = null;
        StgUserItemHolder holder10 = null;
        StgGroupItemHolder holder11 = null;
        MoreChannelHolder holder12 = null;
        MoreBotHolder holder13 = null;
        MoreDualHolder holder14 = null;
        MoreMiscHolder holder15 = null;
        ChannelItemHolder holder16 = null;
        StgChannelItemHolder holder17 = null;
        MoreAppHolder holder18 = null;
        MoreTopicHolder holder19 = null;
        BotItemHolder holder20 = null;
        StgBotItemHolder holder21 = null;
        MoreFooterHolder holder22 = null;
        // the view type is the result type of the model
        if(view == null) {
            TextView contentView1;
            TextView contentView2;
            ImageView avatarView;
            TextView nameView;
            View rootView ;
            // search_result_u_g_item serves types 1, 3, 10, 19 and 23. search_result_remote_item
            // serves 13, 14, 20 and 24, which add an op button. search_result_more_item serves 2,
            // 4, 6, 11, 15 to 18, 21, 22 and 25. Type 5 uses search_result_msg_item and type 12
            // search_result_title_item.
            switch (type) {
                case 1:
                    holder = new UserItemHolder();
                    view = inflater.inflate(ResourceIds2.search_result_u_g_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder.rootView = rootView;
                    avatarView = (ImageView) view.findViewById(ResourceIds.avatar_img);
                    holder.avatarView = avatarView;
                    nameView  = (TextView) view.findViewById(ResourceIds.display_name_txt);
                    holder.nameView = nameView;
                    // Only the type 1 holder keeps the tv_org view, which setUserField fills with
                    // the organisation name.
                    holder.orgView = (TextView) view.findViewById(ResourceIds.tv_org);
                    contentView1 = (TextView) view.findViewById(ResourceIds.t1);
                    holder.contentView1 = contentView1;
                    contentView2 = (TextView) view.findViewById(ResourceIds.t2);
                    holder.contentView2 = contentView2;
                    view.setTag(holder);
                    break;
                case 2:
                    holder2 = new MoreUserHolder();
                    view = inflater.inflate(ResourceIds2.search_result_more_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder2.rootView = rootView;
                    // titleView is declared here, and since all cases of one switch share a scope,
                    // the later more-style cases reuse this declaration by assigning to it; moving
                    // this case below them or deleting it would stop them compiling.
                    TextView titleView = view.findViewById(ResourceIds.title);
                    holder2.titleView = titleView;
                    view.setTag(holder2);
                    break;
                case 3:
                    holder3 = new GroupItemHolder();
                    view = inflater.inflate(ResourceIds2.search_result_u_g_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder3.rootView = rootView;
                    avatarView = (ImageView) view.findViewById(ResourceIds.avatar_img);
                    holder3.avatarView = avatarView;
                    nameView  = (TextView) view.findViewById(ResourceIds.display_name_txt);
                    holder3.nameView = nameView;
                    contentView1 = (TextView) view.findViewById(ResourceIds.t1);
                    holder3.contentView1 = contentView1;
                    contentView2 = (TextView) view.findViewById(ResourceIds.t2);
                    holder3.contentView2 = contentView2;
                    view.setTag(holder3);
                    break;
                case 4:
                    holder4 = new MoreGroupHolder();
                    view = inflater.inflate(ResourceIds2.search_result_more_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder4.rootView = rootView;
                    titleView = view.findViewById(ResourceIds.title);
                    holder4.titleView = titleView;
                    view.setTag(holder4);
                    break;
                case 5:
                    holder5 = new MessageItemHolder();
                    view = inflater.inflate(ResourceIds2.search_result_msg_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder5.rootView = rootView;
                    avatarView = (ImageView) view.findViewById(ResourceIds.avatar_img);
                    holder5.avatarView = avatarView;
                    nameView  = (TextView) view.findViewById(ResourceIds.display_name_txt);
                    holder5.nameView = nameView;
                    // The message layout has a single content view, taken from the content id
                    // rather than t1 and t2.
                    contentView1 = (TextView) view.findViewById(ResourceIds.content);
                    holder5.contentView = contentView1;
                    view.setTag(holder5);
                    break;
                case 6:
                    holder6 = new MoreMessageHolder();
                    view = inflater.inflate(ResourceIds2.search_result_more_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder6.rootView = rootView;
                    titleView = view.findViewById(ResourceIds.title);
                    holder6.titleView = titleView;
                    view.setTag(holder6);
                    break;
                case 10:
                    holder7 = new CallLogItemHolder();
                    view = inflater.inflate(ResourceIds2.search_result_u_g_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder7.rootView = rootView;
                    avatarView = (ImageView) view.findViewById(ResourceIds.avatar_img);
                    holder7.avatarView = avatarView;
                    nameView  = (TextView) view.findViewById(ResourceIds.display_name_txt);
                    holder7.nameView = nameView;
                    contentView1 = (TextView) view.findViewById(ResourceIds.t1);
                    holder7.contentView1 = contentView1;
                    contentView2 = (TextView) view.findViewById(ResourceIds.t2);
                    holder7.contentView2 = contentView2;
                    view.setTag(holder7);
                    break;
                case 11:
                    holder8 = new MoreCallLogHolder();
                    view = inflater.inflate(ResourceIds2.search_result_more_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder8.rootView = rootView;
                    titleView = view.findViewById(ResourceIds.title);
                    holder8.titleView = titleView;
                    view.setTag(holder8);
                    break;
                case 12:
                    holder9 = new TitleHolder();
                    view = inflater.inflate(ResourceIds2.search_result_title_item, null);
                    // The title holder keeps no root view, so type 12 rows never get a click
                    // listener.
                    TextView tView = (TextView) view.findViewById(ResourceIds.search_category_title);
                    holder9.titleView = tView;
                    view.setTag(holder9);
                    break;
                case 13:
                    holder10 = new StgUserItemHolder();
                    view = inflater.inflate(ResourceIds2.search_result_remote_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder10.rootView = rootView;
                    avatarView = (ImageView) view.findViewById(ResourceIds.avatar_img);
                    holder10.avatarView = avatarView;
                    nameView  = (TextView) view.findViewById(ResourceIds.display_name_txt);
                    holder10.nameView = nameView;
                    contentView1 = (TextView) view.findViewById(ResourceIds.t1);
                    holder10.contentView1 = contentView1;
                    contentView2 = (TextView) view.findViewById(ResourceIds.t2);
                    holder10.contentView2 = contentView2;
                    // contentView3 exists only in the type 13 holder, and the binding switch hides
                    // it on every bind.
                    TextView contentView3 = (TextView) view.findViewById(ResourceIds.t3);
                    holder10.contentView3 = contentView3;
                    // opBtn is declared in this case and reused by cases 14, 20 and 24 through the
                    // shared switch scope, like titleView.
                    Button opBtn = (Button) view.findViewById(ResourceIds.op_btn);
                    holder10.opButton = opBtn;
                    // The server_id view shows the "@akeyId:server" line built in the binding
                    // switch.
                    TextView serverIdView = (TextView) view.findViewById(ResourceIds.server_id);
                    holder10.serverIdView = serverIdView;
                    view.setTag(holder10);
                    break;
                case 14:
                    holder11 = new StgGroupItemHolder();
                    view = inflater.inflate(ResourceIds2.search_result_remote_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder11.rootView = rootView;
                    avatarView = (ImageView) view.findViewById(ResourceIds.avatar_img);
                    holder11.avatarView = avatarView;
                    nameView  = (TextView) view.findViewById(ResourceIds.display_name_txt);
                    holder11.nameView = nameView;
                    contentView1 = (TextView) view.findViewById(ResourceIds.t1);
                    holder11.contentView1 = contentView1;
                    contentView2 = (TextView) view.findViewById(ResourceIds.t2);
                    holder11.contentView2 = contentView2;
                    opBtn = (Button) view.findViewById(ResourceIds.op_btn);
                    holder11.opButton = opBtn;
                    view.setTag(holder11);
                    break;
                case 15:
                    holder12 = new MoreChannelHolder();
                    view = inflater.inflate(ResourceIds2.search_result_more_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder12.rootView = rootView;
                    titleView = view.findViewById(ResourceIds.title);
                    holder12.titleView = titleView;
                    view.setTag(holder12);
                    break;
                case 16:
                    holder13 = new MoreBotHolder();
                    view = inflater.inflate(ResourceIds2.search_result_more_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder13.rootView = rootView;
                    titleView = view.findViewById(ResourceIds.title);
                    holder13.titleView = titleView;
                    view.setTag(holder13);
                    break;
                case 17:
                    holder14 = new MoreDualHolder();
                    view = inflater.inflate(ResourceIds2.search_result_more_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder14.rootView = rootView;
                    titleView = view.findViewById(ResourceIds.title);
                    holder14.titleView = titleView;
                    // Type 17 uses the more layout but also keeps two optional sub-rows, national
                    // and local, each with its own title view; the binding switch decides whether
                    // they show.
                    View viewNational = view.findViewById(ResourceIds.view_national);
                    holder14.nationalView = viewNational;
                    TextView titleViewN = view.findViewById(ResourceIds.title_national);
                    holder14.nationalTitleView = titleViewN;
                    View viewLocal = view.findViewById(ResourceIds.view_local);
                    holder14.localView = viewLocal;
                    TextView titleViewL = view.findViewById(ResourceIds.title_national_local);
                    holder14.localTitleView = titleViewL;
                    view.setTag(holder14);
                    break;
                case 18:
                    holder15 = new MoreMiscHolder();
                    view = inflater.inflate(ResourceIds2.search_result_more_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder15.rootView = rootView;
                    titleView = view.findViewById(ResourceIds.title);
                    holder15.titleView = titleView;
                    view.setTag(holder15);
                    break;
                case 19:
                    holder16 = new ChannelItemHolder();
                    view = inflater.inflate(ResourceIds2.search_result_u_g_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder16.rootView = rootView;
                    avatarView = (ImageView) view.findViewById(ResourceIds.avatar_img);
                    holder16.avatarView = avatarView;
                    nameView  = (TextView) view.findViewById(ResourceIds.display_name_txt);
                    holder16.nameView = nameView;
                    contentView1 = (TextView) view.findViewById(ResourceIds.t1);
                    holder16.contentView1 = contentView1;
                    contentView2 = (TextView) view.findViewById(ResourceIds.t2);
                    holder16.contentView2 = contentView2;
                    view.setTag(holder16);
                    break;
                case 20:
                    holder17 = new StgChannelItemHolder();
                    view = inflater.inflate(ResourceIds2.search_result_remote_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder17.rootView = rootView;
                    avatarView = (ImageView) view.findViewById(ResourceIds.avatar_img);
                    holder17.avatarView = avatarView;
                    nameView  = (TextView) view.findViewById(ResourceIds.display_name_txt);
                    holder17.nameView = nameView;
                    contentView1 = (TextView) view.findViewById(ResourceIds.t1);
                    holder17.contentView1 = contentView1;
                    contentView2 = (TextView) view.findViewById(ResourceIds.t2);
                    holder17.contentView2 = contentView2;
                    opBtn = (Button) view.findViewById(ResourceIds.op_btn);
                    holder17.opButton = opBtn;
                    view.setTag(holder17);
                    break;
                case 21:
                    holder18 = new MoreAppHolder();
                    view = inflater.inflate(ResourceIds2.search_result_more_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder18.rootView = rootView;
                    titleView = view.findViewById(ResourceIds.title);
                    holder18.titleView = titleView;
                    view.setTag(holder18);
                    break;
                case 22:
                    holder19 = new MoreTopicHolder();
                    view = inflater.inflate(ResourceIds2.search_result_more_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder19.rootView = rootView;
                    titleView = view.findViewById(ResourceIds.title);
                    holder19.titleView = titleView;
                    view.setTag(holder19);
                    break;
                case 23:
                    holder20 = new BotItemHolder();
                    view = inflater.inflate(ResourceIds2.search_result_u_g_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder20.rootView = rootView;
                    avatarView = (ImageView) view.findViewById(ResourceIds.avatar_img);
                    holder20.avatarView = avatarView;
                    nameView  = (TextView) view.findViewById(ResourceIds.display_name_txt);
                    holder20.nameView = nameView;
                    contentView1 = (TextView) view.findViewById(ResourceIds.t1);
                    holder20.contentView1 = contentView1;
                    contentView2 = (TextView) view.findViewById(ResourceIds.t2);
                    holder20.contentView2 = contentView2;
                    view.setTag(holder20);
                    break;
                case 24:
                    holder21 = new StgBotItemHolder();
                    view = inflater.inflate(ResourceIds2.search_result_remote_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder21.rootView = rootView;
                    avatarView = (ImageView) view.findViewById(ResourceIds.avatar_img);
                    holder21.avatarView = avatarView;
                    nameView  = (TextView) view.findViewById(ResourceIds.display_name_txt);
                    holder21.nameView = nameView;
                    contentView1 = (TextView) view.findViewById(ResourceIds.t1);
                    holder21.contentView1 = contentView1;
                    contentView2 = (TextView) view.findViewById(ResourceIds.t2);
                    holder21.contentView2 = contentView2;
                    opBtn = (Button) view.findViewById(ResourceIds.op_btn);
                    holder21.opButton = opBtn;
                    view.setTag(holder21);
                    break;
                case 25:
                    holder22 = new MoreFooterHolder();
                    view = inflater.inflate(ResourceIds2.search_result_more_item, null);
                    rootView = view.findViewById(ResourceIds.view);
                    holder22.rootView = rootView;
                    titleView = view.findViewById(ResourceIds.title);
                    holder22.titleView = titleView;
                    view.setTag(holder22);
                    break;
            }
        } else{
            // A recycled view always comes from a row of the same type because getItemViewType
            // feeds the list's recycler, so the tag is cast directly to that type's holder.
            switch (type) {
                case 1:
                    holder = (UserItemHolder)view.getTag();
                    break;
                case 2:
                    holder2 = (MoreUserHolder)view.getTag();
                    break;
                case 3:
                    holder3 = (GroupItemHolder)view.getTag();
                    break;
                case 4:
                    holder4 = (MoreGroupHolder)view.getTag();
                    break;
                case 5:
                    holder5 = (MessageItemHolder)view.getTag();
                    break;
                case 6:
                    holder6 = (MoreMessageHolder)view.getTag();
                    break;
                case 10:
                    holder7 = (CallLogItemHolder)view.getTag();
                    break;
                case 11:
                    holder8 = (MoreCallLogHolder)view.getTag();
                    break;
                case 12:
                    holder9 = (TitleHolder)view.getTag();
                    break;
                case 13:
                    holder10 = (StgUserItemHolder)view.getTag();
                    break;
                case 14:
                    holder11 = (StgGroupItemHolder)view.getTag();
                    break;
                case 15:
                    holder12 = (MoreChannelHolder)view.getTag();
                    break;
                case 16:
                    holder13 = (MoreBotHolder)view.getTag();
                    break;
                case 17:
                    holder14 = (MoreDualHolder)view.getTag();
                    break;
                case 18:
                    holder15 = (MoreMiscHolder)view.getTag();
                    break;
                case 19:
                    holder16 = (ChannelItemHolder)view.getTag();
                    break;
                case 20:
                    holder17 = (StgChannelItemHolder)view.getTag();
                    break;
                case 21:
                    holder18 = (MoreAppHolder)view.getTag();
                    break;
                case 22:
                    holder19 = (MoreTopicHolder)view.getTag();
                    break;
                case 23:
                    holder20 = (BotItemHolder)view.getTag();
                    break;
                case 24:
                    holder21 = (StgBotItemHolder)view.getTag();
                    break;
                case 25:
                    holder22 = (MoreFooterHolder)view.getTag();
                    break;
            }
        }

        switch (type) {
            case 1 :
                // Type 1 rows get the avatar and the colored name first. Up to two matched fields
                // from the content array follow, in ascending key order because SparseArray keeps
                // its keys sorted.
                loadAvatar(holder.avatarView, m);
                USearchResultModel um = (USearchResultModel) m;
                SparseArray<String> array = um.getmContentArray();
                setHighlightedName(holder.nameView,m.getDisplayName());
                // Content views are switched between VISIBLE and GONE on every bind because a
                // recycled row may carry the visibility left by the row it showed before.
                if (um.getmContentArray().size() <= 0) {
                    holder.contentView1.setVisibility(View.GONE);
                    holder.contentView2.setVisibility(View.GONE);
                } else if(um.getmContentArray().size() == 1){
                    holder.contentView1.setVisibility(View.VISIBLE);
                    int key1 = array.keyAt(0);
                    setUserField(holder.contentView1, holder.orgView, um, key1, um.getUser());
                    holder.contentView2.setVisibility(View.GONE);
                } else if(um.getmContentArray().size() >= 2) {
                    holder.contentView1.setVisibility(View.VISIBLE);
                    holder.contentView2.setVisibility(View.VISIBLE);
                    int key1 = array.keyAt(0);
                    setUserField(holder.contentView1, holder.orgView, um, key1, um.getUser());
                    int key2 = array.keyAt(1);
                    setUserField(holder.contentView2, holder.orgView, um, key2, um.getUser());
                }

                User user = um.getUser();
                // For a user that UserManager lists among contacts by JID, with isShowPhoneNumber
                // false, both field lines are hidden. This overrides the visibility set just
                // above; the fields were still rendered and are only hidden.
                if(null != user && UserManager.getInstance().contactersContainsKey(user.getJID())&&!user.isShowPhoneNumber()) {
                    holder.contentView1.setVisibility(View.GONE);
                    holder.contentView2.setVisibility(View.GONE);
                }

                // The model is stored as the root's tag next to the shared listener, and only when
                // a listener exists.
                if(itemListener != null) {
                    holder.rootView.setOnClickListener(itemListener);
                    holder.rootView.setTag(m);
                }
                break;
            case 2 :
                // More-style rows show the check_all string, a space, the model's count, a space
                // and the x_result string; for a count of 12 the middle part reads " 12 ".
                String more = ResourceUtils.getString(activity, StringResourceIds.check_all);
                int count = m.getCount();
                String strCount = ResourceUtils.getString(activity, StringResourceIds.x_result);
                holder2.titleView.setText(more + " " + count + " " + strCount);
                if(itemListener != null) {
                    holder2.rootView.setOnClickListener(itemListener);
                    holder2.rootView.setTag(m);
                }
                break;
            case 3:
                loadAvatar(holder3.avatarView, m);
                GSearchResultModel gm = (GSearchResultModel) m;
                SparseArray<String> gsa = gm.getmContentArray();
                setHighlightedName(holder3.nameView,m.getDisplayName());
                if (gm.getmContentArray().size() <= 0) {
                    holder3.contentView1.setVisibility(View.GONE);
                    holder3.contentView2.setVisibility(View.GONE);
                } else if(gm.getmContentArray().size() == 1){
                    holder3.contentView1.setVisibility(View.VISIBLE);
                    int key1 = gsa.keyAt(0);
                    setGroupField(holder3.contentView1, gm, key1);
                    holder3.contentView2.setVisibility(View.GONE);
                } else if(gm.getmContentArray().size() >= 2) {
                    holder3.contentView1.setVisibility(View.VISIBLE);
                    holder3.contentView2.setVisibility(View.VISIBLE);
                    int key1 = gsa.keyAt(0);
                    setGroupField(holder3.contentView1, gm, key1);
                    int key2 = gsa.keyAt(1);
                    setGroupField(holder3.contentView2, gm, key2);
                }
                if(itemListener != null) {
                    holder3.rootView.setOnClickListener(itemListener);
                    holder3.rootView.setTag(m);
                }
                break;
            case 4:
                String more2 = ResourceUtils.getString(activity, StringResourceIds.check_all);
                int count2 = m.getCount();
                String strCount2 = ResourceUtils.getString(activity, StringResourceIds.x_result);
                holder4.titleView.setText(more2 + " " + count2 + " " + strCount2);
                if(itemListener != null) {
                    holder4.rootView.setOnClickListener(itemListener);
                    holder4.rootView.setTag(m);
                }
                break;
            case 5:
                // Type 5 message rows set the name plain, without highlighting.
                MSearchResultModel mm = (MSearchResultModel) m;
                holder5.nameView.setText(m.getDisplayName());
                String username = AppConfigManager.getInstance().getUsername();
                // When the model's name is the logged-in username, the avatar is the private_cloud
                // drawable loaded through GlideImageManager; any other name goes through
                // loadAvatar and its chat-type lookup.
                if(username.equals(mm.getName())){
                    GlideImageManager.getInstance().loadImageFromResource(holder5.avatarView,
                            DrawableResources2.private_cloud);
                }else {
                    loadAvatar(holder5.avatarView, m);
                }
                SparseArray<String> msa = mm.getmContentArray();
                // Only the first key of the content array is rendered, through setMessageField.
                if (mm.getmContentArray().size() >= 1) {
                    int key1 = msa.keyAt(0);
                    setMessageField(holder5.contentView, mm, key1);
                }
                if(itemListener != null) {
                    holder5.rootView.setOnClickListener(itemListener);
                    holder5.rootView.setTag(m);
                }
                break;
            case 6:
                String more3 = ResourceUtils.getString(activity, StringResourceIds.check_all);
                int count3 = m.getCount();
                String strCount3 = ResourceUtils.getString(activity, StringResourceIds.x_result);
                holder6.titleView.setText(more3 + " " + count3 + " " + strCount3);
                if(itemListener != null) {
                    holder6.rootView.setOnClickListener(itemListener);
                    holder6.rootView.setTag(m);
                }
                break;
            case 10:
                loadAvatar(holder7.avatarView, m);
                CSearchResultModel cm = (CSearchResultModel) m;
                SparseArray cSparseArray = cm.getmContentArray();
                setHighlightedName(holder7.nameView,m.getDisplayName());
                // Call log rows. With one entry, its value plus the x_call_log string fills the
                // first line. With two or more, the first key's value plus x_call_log moves to the
                // second line, and the first line shows the second key through setCallLogField.
                if(cm.getmContentArray().size() == 1){
                    holder7.contentView1.setVisibility(View.VISIBLE);
                    holder7.contentView2.setVisibility(View.GONE);
                    int key1 = cSparseArray.keyAt(0);
                    holder7.contentView1.setText(cSparseArray.get(key1) + ResourceUtils.getString(activity, StringResourceIds.x_call_log));
                } else if(cm.getmContentArray().size() >= 2) {
                    holder7.contentView1.setVisibility(View.VISIBLE);
                    holder7.contentView2.setVisibility(View.VISIBLE);
                    int key1 = cSparseArray.keyAt(0);
                    holder7.contentView2.setText(cSparseArray.get(key1) + ResourceUtils.getString(activity, StringResourceIds.x_call_log));
                    int key2 = cSparseArray.keyAt(1);
                    setCallLogField(holder7.contentView1, cm, key2);
                }
                if(itemListener != null) {
                    holder7.rootView.setOnClickListener(itemListener);
                    holder7.rootView.setTag(m);
                }
                break;
            case 11:
                // more3, count3 and strCount3 were declared in case 6 and are reassigned here
                // through the shared switch scope.
                more3 = ResourceUtils.getString(activity, StringResourceIds.check_all);
                count3 = m.getCount();
                strCount3 = ResourceUtils.getString(activity, StringResourceIds.x_result);
                holder8.titleView.setText(more3 + " " + count3 + " " + strCount3);
                if(itemListener != null) {
                    holder8.rootView.setOnClickListener(itemListener);
                    holder8.rootView.setTag(m);
                }
                break;
            case 12:
                // Section title rows just show the model's display name.
                holder9.titleView.setText(m.getDisplayName());
                break;
            case 13:
                loadAvatar(holder10.avatarView, m);
                StgUSearchResultModel sm = (StgUSearchResultModel) m;
                String akeyId;
                // The akeyId used in the server line comes from the local user record with the
                // same name. It is empty when there is no such record or the record has no akeyId.
                User c = UserManager.getInstance().getUserByNameFromLoacl(sm.getName());
                if (c != null && !TextUtils.isEmpty(c.getAkeyId())) akeyId = c.getAkeyId();
                else akeyId = "";
                String userName = sm.getName();
                SparseArray usa = sm.getmContentArray();
                setHighlightedName(holder10.nameView,m.getDisplayName());
                if (sm.getmContentArray().size() <= 0) {
                    holder10.contentView1.setVisibility(View.GONE);
                    holder10.contentView2.setVisibility(View.GONE);
                } else if(sm.getmContentArray().size() == 1){
                    holder10.contentView1.setVisibility(View.VISIBLE);
                    holder10.contentView2.setVisibility(View.GONE);
                    int key1 = usa.keyAt(0);
                    setTempUserField(holder10.contentView1, sm, key1);
                } else if(sm.getmContentArray().size() >= 2) {
                    holder10.contentView1.setVisibility(View.VISIBLE);
                    int key1 = usa.keyAt(0);
                    setTempUserField(holder10.contentView1, sm, key1);
                    holder10.contentView2.setVisibility(View.VISIBLE);
                    int key2 = usa.keyAt(1);
                    setTempUserField(holder10.contentView2, sm, key2);
                }
                boolean isf = false;
                // The op button reads chat_btn when auto-add friending is allowed or the user is
                // already a friend; the non-short-circuit | calls isMyFriend even when the first
                // check is true. Otherwise it reads add_again for a user already added, and add
                // for the rest.
                isf = AppConfigManager.getInstance().isAllowAutoAddFriend()
                        |UserManager.getInstance().isMyFriend(userName);
                if (isf){
                    holder10.opButton.setText(ResourceUtils.getString(activity, StringResourceIds.chat_btn));
                } else if (UserManager.getInstance().isAddedUser(userName)){
                    holder10.opButton.setText(ResourceUtils.getString(activity, StringResourceIds.add_again));
                }else {
                    holder10.opButton.setText(ResourceUtils.getString(activity, StringResourceIds.add));
                }
                // The op button is made visible and contentView3 hidden on every bind, so a
                // recycled row always ends up in the same state.
                holder10.opButton.setVisibility(View.VISIBLE);
                holder10.contentView3.setVisibility(View.GONE);
                if(addUserListener != null) {
                    holder10.opButton.setOnClickListener(addUserListener);
                    holder10.opButton.setTag(m);
                }
                if(itemListener != null) {
                    holder10.rootView.setOnClickListener(itemListener);
                    holder10.rootView.setTag(m);
                }
                //设置服务器ID
                if (!TextUtils.isEmpty(userName) && userName.contains("#") && userName.split("#").length > 1) {
                    holder10.serverIdView.setVisibility(View.VISIBLE);
                    holder10.serverIdView.setText("@" + akeyId + ":" + userName.split("#")[1]);
                } else {
                    holder10.serverIdView.setText("");
                    holder10.serverIdView.setVisibility(View.GONE);
                }
                break;
            case 14:
                loadAvatar(holder11.avatarView, m);
                StgGSearchResultModel sgm = (StgGSearchResultModel) m;
                SparseArray sga = sgm.getmContentArray();
                setHighlightedName(holder11.nameView,m.getDisplayName());
                // Type 14 rows show at most one field, from the first key, even when the content
                // array holds more; contentView2 is hidden whenever there is at least one.
                if (sgm.getmContentArray().size() <= 0) {
                    holder11.contentView1.setVisibility(View.GONE);
                    holder11.contentView2.setVisibility(View.GONE);
                } else if(sgm.getmContentArray().size() >= 1){
                    holder11.contentView1.setVisibility(View.VISIBLE);
                    holder11.contentView2.setVisibility(View.GONE);
                    int key1 = sga.keyAt(0);
                    setTempGroupField(holder11.contentView1, sgm, key1);
                }
                if(joinGroupListener != null) {
                    holder11.opButton.setOnClickListener(joinGroupListener);
                    holder11.opButton.setTag(m);
                }
                // The request_join label is set on every bind, whether or not a join listener is
                // present.
                holder11.opButton.setText(ResourceUtils.getString(activity, StringResourceIds.request_join));
                if(itemListener != null) {
                    holder11.rootView.setOnClickListener(itemListener);
                    holder11.rootView.setTag(m);
                }
                break;
            case 15:
                String more4 = ResourceUtils.getString(activity, StringResourceIds.check_all);
                // count was declared in case 2 and is reassigned here; cases 16, 18, 21, 22 and 25
                // reuse it the same way.
                count = m.getCount();
                String strCount4 = ResourceUtils.getString(activity, StringResourceIds.x_result);
                holder12.titleView.setText(more4 + " " + count + " " + strCount4);
                if(itemListener != null) {
                    holder12.rootView.setOnClickListener(itemListener);
                    holder12.rootView.setTag(m);
                }
                break;
            case 16:
                String more5 = ResourceUtils.getString(activity, StringResourceIds.check_all);
                count = m.getCount();
                String strCount5 = ResourceUtils.getString(activity, StringResourceIds.x_result);
                holder13.titleView.setText(more5 + " " + count + " " + strCount5);
                if(itemListener != null) {
                    holder13.rootView.setOnClickListener(itemListener);
                    holder13.rootView.setTag(m);
                }
                break;
            case 17:
                // The main title reads search_more_after_click formatted with showSearchKeyWords
                // when the model has no name, or box_content_24 followed by the name otherwise.
                // The same expression is set again below in both branches.
                holder14.titleView.setText((TextUtils.isEmpty(m.getName())) ? String.format(ResourceUtils.getString(activity, StringResourceIds.search_more_after_click), showSearchKeyWords):ResourceUtils.getString(activity, StringResourceIds.box_content_24) + m.getName());
                if (itemListener != null) {
                    holder14.rootView.setOnClickListener(itemListener);
                    holder14.rootView.setTag(m);
                }
                // The root view is forced VISIBLE on every bind.
                holder14.rootView.setVisibility(View.VISIBLE);
                holder14.titleView.setText((TextUtils.isEmpty(m.getName())) ? String.format(ResourceUtils.getString(activity, StringResourceIds.search_more_after_click), showSearchKeyWords) : ResourceUtils.getString(activity, StringResourceIds.box_content_24) + m.getName());
                // The national and local sub-rows appear only when StringUtils.bonchatJudgePhone
                // accepts showSearchKeyWords and the activity's search type is user_search or
                // global_search. Their titles use search_more_after_click_l and
                // search_more_after_click_n with the same keyword.
                if(StringUtils.bonchatJudgePhone(showSearchKeyWords)&&("user_search".equals(activity.getmSearchType())||"global_search".equals(activity.getmSearchType()))){
                    holder14.localView.setVisibility(View.VISIBLE);
                    holder14.localTitleView.setText(String.format(ResourceUtils.getString(activity, StringResourceIds.search_more_after_click_l), showSearchKeyWords));
                    holder14.nationalView.setVisibility(View.VISIBLE);
                    holder14.nationalTitleView.setText(String.format(ResourceUtils.getString(activity, StringResourceIds.search_more_after_click_n), showSearchKeyWords));
                    if (itemListenerN != null){
                        holder14.localView.setTag(m);
                        holder14.localView.setOnClickListener(itemListenerL);
                    }

                    if (itemListenerL != null){
                        holder14.nationalView.setTag(m);
                        holder14.nationalView.setOnClickListener(itemListenerN);
                    }
                }else{
                    // Outside those conditions both sub-rows are hidden with GONE, so only the
                    // main title remains.
                    holder14.titleView.setText((TextUtils.isEmpty(m.getName())) ? String.format(ResourceUtils.getString(activity, StringResourceIds.search_more_after_click), showSearchKeyWords) : ResourceUtils.getString(activity, StringResourceIds.box_content_24) + m.getName());
                    holder14.nationalView.setVisibility(View.GONE);
                    holder14.localView.setVisibility(View.GONE);
                }
                break;
            case 18:
                String more6 = ResourceUtils.getString(activity, StringResourceIds.check_all);
                count = m.getCount();
                String strCount6 = ResourceUtils.getString(activity, StringResourceIds.x_result);
                holder15.titleView.setText(more6 + " " + count + " " + strCount6);
                if(itemListener != null) {
                    holder15.rootView.setOnClickListener(itemListener);
                    holder15.rootView.setTag(m);
                }
                break;
            case 19:
                loadAvatar(holder16.avatarView, m);
                ChannelSearchResultModel chm = (ChannelSearchResultModel) m;
                SparseArray cha = chm.getmContentArray();
                setHighlightedName(holder16.nameView,m.getDisplayName());
                if (chm.getmContentArray().size() <= 0) {
                    holder16.contentView1.setVisibility(View.GONE);
                    holder16.contentView2.setVisibility(View.GONE);
                } else if(chm.getmContentArray().size() == 1){
                    holder16.contentView1.setVisibility(View.VISIBLE);
                    int key1 = cha.keyAt(0);
                    setChannelField(holder16.contentView1, chm, key1);
                    holder16.contentView2.setVisibility(View.GONE);
                } else if(chm.getmContentArray().size() >= 2) {
                    holder16.contentView1.setVisibility(View.VISIBLE);
                    holder16.contentView2.setVisibility(View.VISIBLE);
                    int key1 = cha.keyAt(0);
                    setChannelField(holder16.contentView1, chm, key1);
                    int key2 = cha.keyAt(1);
                    setChannelField(holder16.contentView2, chm, key2);
                }
                if(itemListener != null) {
                    holder16.rootView.setOnClickListener(itemListener);
                    holder16.rootView.setTag(m);
                }
                break;
            case 20:
                // Type 20 rows get up to two fields via setTempChannelField, then the op button
                // with the follow_channel label and followChannelListener.
                loadAvatar(holder17.avatarView, m);
                StgChannelSearchResultModel stgchm = (StgChannelSearchResultModel) m;
                SparseArray c2 = stgchm.getmContentArray();
                setHighlightedName(holder17.nameView,m.getDisplayName());
                if (stgchm.getmContentArray().size() <= 0) {
                    holder17.contentView1.setVisibility(View.GONE);
                    holder17.contentView2.setVisibility(View.GONE);
                } else if(stgchm.getmContentArray().size() == 1){
                    holder17.contentView1.setVisibility(View.VISIBLE);
                    holder17.contentView2.setVisibility(View.GONE);
                    int key1 = c2.keyAt(0);
                    setTempChannelField(holder17.contentView1, stgchm, key1);
                }else if(stgchm.getmContentArray().size() >= 2){
                    holder17.contentView1.setVisibility(View.VISIBLE);
                    int key1 = c2.keyAt(0);
                    setTempChannelField(holder17.contentView1, stgchm, key1);
                    holder17.contentView2.setVisibility(View.VISIBLE);
                    int key2 = c2.keyAt(1);
                    setTempChannelField(holder17.contentView2, stgchm, key2);
                }
                if(followChannelListener != null) {
                    holder17.opButton.setOnClickListener(followChannelListener);
                    holder17.opButton.setTag(m);
                }
                holder17.opButton.setText(ResourceUtils.getString(activity, StringResourceIds.follow_channel));
                if(itemListener != null) {
                    holder17.rootView.setOnClickListener(itemListener);
                    holder17.rootView.setTag(m);
                }
                break;
            case 21:
                String more8 = ResourceUtils.getString(activity, StringResourceIds.check_all);
                count = m.getCount();
                String strCount8 = ResourceUtils.getString(activity, StringResourceIds.x_result);
                holder18.titleView.setText(more8 + " " + count + " " + strCount8);
                if(itemListener != null) {
                    holder18.rootView.setOnClickListener(itemListener);
                    holder18.rootView.setTag(m);
                }
                break;
            case 22:
                String more9 = ResourceUtils.getString(activity, StringResourceIds.check_all);
                count = m.getCount();
                String strCount9 = ResourceUtils.getString(activity, StringResourceIds.x_result);
                holder19.titleView.setText(more9 + " " + count + " " + strCount9);
                if(itemListener != null) {
                    holder19.rootView.setOnClickListener(itemListener);
                    holder19.rootView.setTag(m);
                }
                break;
            case 23:
                // Type 23 bot rows follow the channel rows: avatar through loadAvatar, colored
                // name, and up to two fields via setBotField.
                loadAvatar(holder20.avatarView, m);
                BotSearchResultModel bm = (BotSearchResultModel) m;
                SparseArray bota = bm.getmContentArray();
                setHighlightedName(holder20.nameView,m.getDisplayName());
                if (bm.getmContentArray().size() <= 0) {
                    holder20.contentView1.setVisibility(View.GONE);
                    holder20.contentView2.setVisibility(View.GONE);
                } else if(bm.getmContentArray().size() == 1){
                    holder20.contentView1.setVisibility(View.VISIBLE);
                    int key1 = bota.keyAt(0);
                    setBotField(holder20.contentView1, bm, key1);
                    holder20.contentView2.setVisibility(View.GONE);
                } else if(bm.getmContentArray().size() >= 2) {
                    holder20.contentView1.setVisibility(View.VISIBLE);
                    holder20.contentView2.setVisibility(View.VISIBLE);
                    int key1 = bota.keyAt(0);
                    setBotField(holder20.contentView1, bm, key1);
                    int key2 = bota.keyAt(1);
                    setBotField(holder20.contentView2, bm, key2);
                }
                if(itemListener != null) {
                    holder20.rootView.setOnClickListener(itemListener);
                    holder20.rootView.setTag(m);
                }
                break;
            case 24:
                // Type 24 rows work like type 23 but use the temp bot helpers and an op button
                // labelled follow_bot.
                loadAvatar(holder21.avatarView, m);
                StgBotSearchResultModel stgbm = (StgBotSearchResultModel) m;
                SparseArray bota2 = stgbm.getmContentArray();
                setHighlightedName(holder21.nameView,m.getDisplayName());
                if (stgbm.getmContentArray().size() <= 0) {
                    holder21.contentView1.setVisibility(View.GONE);
                    holder21.contentView2.setVisibility(View.GONE);
                } else if(stgbm.getmContentArray().size() == 1){
                    holder21.contentView1.setVisibility(View.VISIBLE);
                    holder21.contentView2.setVisibility(View.GONE);
                    int key1 = bota2.keyAt(0);
                    setTempBotField(holder21.contentView1, stgbm, key1);
                }else if(stgbm.getmContentArray().size() >= 2){
                    holder21.contentView1.setVisibility(View.VISIBLE);
                    int key1 = bota2.keyAt(0);
                    setTempBotField(holder21.contentView1, stgbm, key1);
                    holder21.contentView2.setVisibility(View.VISIBLE);
                    int key2 = bota2.keyAt(1);
                    setTempBotField(holder21.contentView2, stgbm, key2);
                }
                if(followBotListener != null) {
                    holder21.opButton.setOnClickListener(followBotListener);
                    holder21.opButton.setTag(m);
                }
                holder21.opButton.setText(ResourceUtils.getString(activity, StringResourceIds.follow_bot));
                if(itemListener != null) {
                    holder21.rootView.setOnClickListener(itemListener);
                    holder21.rootView.setTag(m);
                }
                break;
            case 25:
                // The footer row uses the same check_all, count and x_result title as the other
                // more-style rows.
                String more10 = ResourceUtils.getString(activity, StringResourceIds.check_all);
                count = m.getCount();
                String strCount10 = ResourceUtils.getString(activity, StringResourceIds.x_result);
                holder22.titleView.setText(more10 + " " + count + " " + strCount10);
                if(itemListener != null) {
                    holder22.rootView.setOnClickListener(itemListener);
                    holder22.rootView.setTag(m);
                }
                break;

        }
        return view;
    }

    /**
     * Views of a type 1 row, cached in the row's tag so findViewById runs only when the row is
     * first inflated.
     */
    class UserItemHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView orgView;
        private TextView contentView1;
        private TextView contentView2;
    }

    /**
     * Root and title of the type 2 row; the other more-style holders keep the same two views for
     * their own types.
     */
    class MoreUserHolder {
        private View rootView;
        private TextView titleView;
    }

    /**
     * Views of a type 3 group row: the same layout as the user row, without the org view.
     */
    class GroupItemHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView contentView1;
        private TextView contentView2;
    }

    class MoreGroupHolder {
        private View rootView;
        private TextView titleView;
    }
    /**
     * Views of a type 19 channel row, bound through setChannelField.
     */
    class ChannelItemHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView contentView1;
        private TextView contentView2;
    }

    /**
     * Views of a type 23 bot row, bound through setBotField.
     */
    class BotItemHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView contentView1;
        private TextView contentView2;
    }
    class MoreMiscHolder {
        private View rootView;
        private TextView titleView;
    }

    class MoreTopicHolder {
        private View rootView;
        private TextView titleView;
    }

    /**
     * Views of a type 5 message row, which has one content line instead of two.
     */
    class MessageItemHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView contentView;
    }

    class MoreMessageHolder {
        private View rootView;
        private TextView titleView;
    }

    /**
     * Views of a type 10 call log row; its two lines are filled in the order described in getView.
     */
    class CallLogItemHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView contentView1;
        private TextView contentView2;
    }

    class MoreCallLogHolder {
        private View rootView;
        private TextView titleView;
    }
    /**
     * Views of a type 17 row: the main title plus the national and local sub-rows with their own
     * titles.
     */
    class MoreDualHolder {
        private View rootView;
        private TextView titleView;
        private View  nationalView;
        private TextView nationalTitleView;
        private View localView;
        private TextView localTitleView;
    }
    /**
     * Only the title text of a type 12 section row.
     */
    class TitleHolder {
        private TextView titleView;
    }

    /**
     * Views of a type 13 row: two field lines, a third line that is always hidden, the op button
     * and the server id line.
     */
    class StgUserItemHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView contentView1;
        private TextView contentView2;
        private TextView contentView3;
        private Button opButton;
        private TextView serverIdView;
    }

    /**
     * Views of a type 14 row; contentView2 is kept but only hidden, never filled.
     */
    class StgGroupItemHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView contentView1;
        private TextView contentView2;
        private Button opButton;
    }

    /**
     * Views of a type 20 row with its follow_channel op button.
     */
    class StgChannelItemHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView contentView1;
        private TextView contentView2;
        private Button opButton;
    }

    /**
     * Views of a type 24 row with its follow_bot op button.
     */
    class StgBotItemHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView contentView1;
        private TextView contentView2;
        private Button opButton;
    }

    class MoreChannelHolder {
        private View rootView;
        private TextView titleView;
    }

    class MoreBotHolder {
        private View rootView;
        private TextView titleView;
    }

    class MoreAppHolder {
        private View rootView;
        private TextView titleView;
    }

    class MoreFooterHolder {
        /**
         * Root and title of the type 25 footer row.
         */
        private View rootView;
        private TextView titleView;
    }

    /**
     * 刷新列表
     * @param data 新的数据
     */
    public void refreshList(List<SearchResultModel> data) {
        // A null argument is ignored and the current list is kept; otherwise the new list replaces
        // the old one by reference and the list is told to rebind.
        if(data != null) {
            results = data;
            notifyDataSetChanged();
        }
    }

    /**
     * 去除某条搜索结果
     * @param r 某条可用于搜索结果的里model
     * @return 删除成功则返回true，否则返回false
     */
    public boolean removeAResult(SearchResultModel r) {
        // Null is logged and reported as false without touching the list.
        if(r == null) {
            Log.w(SearchResultAdapter.class.getSimpleName(),"result is null remove failed");
            return false;
        }
        // List.remove(Object) drops the first element equal to r by equals; the list is refreshed
        // only when something was actually removed.
        boolean ret = results.remove(r);
        if(ret)
            notifyDataSetChanged();
        return ret;
    }

    /**
     * 设置添加用户按钮的监听
     * @param listener 监听器
     */
    public void setmAddUserListener(View.OnClickListener listener) {
        // Only stores the listener; rows already bound keep their old button listener until they
        // are bound again.
        this.addUserListener = listener;
    }

    public void setmItemListener(View.OnClickListener itemListener) {
        // Likewise takes effect on each row's next bind.
        this.itemListener = itemListener;
    }

    public void setmShowSearchKeyWords(String keywords) {
        // Read only by type 17 rows while they are being bound.
        this.showSearchKeyWords = keywords;
    }

    public void setmItemListenerN(android.view.View.OnClickListener listener) {
        // Stored for the national sub-row of type 17 rows.
        this.itemListenerN = listener;
    }

    public void setmItemListenerL(android.view.View.OnClickListener listener) {
        // Stored for the local sub-row of type 17 rows.
        this.itemListenerL = listener;
    }

    public void setmFollowChannelListener(android.view.View.OnClickListener followChannelListener) {
        // Stored for the op button of type 20 rows.
        this.followChannelListener = followChannelListener;
    }

    public void setmJoinGroupListener(View.OnClickListener listener) {
        // Stored for the op button of type 14 rows.
        this.joinGroupListener = listener;
    }

    public void setFollowBotListener(View.OnClickListener listener) {
        // Stored for the op button of type 24 rows.
        this.followBotListener = listener;
    }

    public void setmSearchKeyWords(String key) {
        // Stored as given, with no lowercasing and no refresh; rows pick it up when they are next
        // bound.
        searchKeyWords = key;
    }
}
