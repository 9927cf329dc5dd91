/*
 * Backs an expandable list of support conversations: each group is a subject, its children are
 * that subject's messages, and the last message row can carry a reply button. The constructor's
 * lists are read by position, so subjects, nid_list and status_list must stay index-aligned, and
 * messageCollections needs a list for every subject. A reply opens a text dialog and reads the
 * login credentials from shared preferences. It then signs the request with an MD5 hash, posts it
 * with Ion, and shows the server's desc field or the error in a dialog.
 */
package com.dordetor.softstarsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Used as an Activity both for its layout inflater and as the owner of every dialog this
     * adapter shows.
     */
    private Activity context;
    private Map<String, List<String>> messageCollections;
    private List<String> subjects;
    /**
     * Conversation ids, appended to the reply endpoint path; entry i belongs to subjects.get(i).
     */
    private List<String> nid_list;
    private String GameID;
    private String ServerID;
    /**
     * Per-group status strings parsed with Integer.valueOf. The value 1 blocks the reply dialog
     * and labels the button as already answered, and a non-numeric entry throws when its last row
     * is bound or its button is clicked.
     */
    private List<String> status_list;

    public ExpandableListAdapter(Activity context, List<String> subjects,
            Map<String, List<String>> messageCollections, List<String> nid_list,
            String GameID, String ServerID, List<String> status_list) {
        this.context = context;
        this.messageCollections = messageCollections;
        this.subjects = subjects;
        this.nid_list = nid_list;
        this.GameID = GameID;
        this.ServerID = ServerID;
        this.status_list = status_list;
    }

    
    /**
     * The group's subject is the key into messageCollections; a subject without an entry yields
     * null, and the following get then throws.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return messageCollections.get(subjects.get(groupPosition)).get(childPosition);
    }

    
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    
    /**
     * Rebuilds the row on each bind and reuses convertView when one is given. The click listener
     * is attached again every time, so the groupPosition it captures matches the row's current
     * data.
     */
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        final String message = (String) getChild(groupPosition, childPosition);
        LayoutInflater inflater = context.getLayoutInflater();

        if (convertView == null) {
            // Layout and view ids are resolved by name at run time through MResource rather than
            // from generated resource constants.
            convertView = inflater.inflate(MResource.getIdByName(context, "layout", "sdk_child_item"), null);
        }

        TextView item = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "laptop"));
        Button btnReply = (Button) convertView.findViewById(MResource.getIdByName(context, "id", "btnReply"));

        btnReply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks on a group whose status is 1 do nothing, although the button stays
                // visible with its already-replied label.
                if (Integer.valueOf(status_list.get(groupPosition)) != 1) {
                    final EditText txtData = new EditText(context);
                    new AlertDialog.Builder(context)
                            .setTitle("回覆問題")
                            .setMessage("問題回報")
                            .setView(txtData)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            String strData = txtData.getText().toString();
                                            
                                            String Uid = ""; 
                                            String AccID = "";  
                                            String Token = "";  
                                            // LoginType 4 reads the unsuffixed Uid, AccID and
                                            // Token keys; any other value, including the default 0
                                            // when the key is unset, reads the _0-suffixed keys. A
                                            // missing key gives an empty string.
                                            SharedPreferences settings = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
                                            int iLogin = settings.getInt("LoginType", 0);
                                            
                                            if( iLogin == 4 )
                                            {
                                                Uid = settings.getString("Uid", "");  
                                                AccID = settings.getString("AccID", "");  
                                                Token = settings.getString("Token", "");
                                            }
                                            else
                                            {   
                                                Uid = settings.getString("Uid_0", "");
                                                AccID = settings.getString("AccID_0", "");
                                                Token = settings.getString("Token_0", "");
                                            }
                                    
                                            Long unixTime;
                                        
                                            // Whole seconds since the epoch, truncated by integer
                                            // division: 5999 ms becomes 5.
                                            unixTime = System.currentTimeMillis() / 1000L;
                                            // AccID is URL-encoded before it is hashed and sent,
                                            // so the signature covers the encoded form.
                                            AccID = URLEncoder.encode(AccID);
                                            // The signature input is concatenated in the order
                                            // AccID, Uid, a fixed string, timestamp, Token;
                                            // changing the order or any piece changes the sign
                                            // value.
                                            String s = AccID + Uid + "SIGN_SECRET_PLACEHOLDER" + String.valueOf(unixTime) + Token;
                                            String strMD5 = md5(s);
                                            // groupPosition selects the conversation id, so the
                                            // reply goes to the conversation whose button was
                                            // pressed.
                                            String nid = nid_list.get(groupPosition);
                                            Ion.with(context)
                                               .load("https://api.game.example/auth_sdk/service_new/" + nid + "/")
                                               .setBodyParameter("AccID", AccID)
                                               .setBodyParameter("Uid", Uid)
                                               .setBodyParameter("Token", Token)
                                               .setBodyParameter("timecall", String.valueOf(unixTime))
                                               .setBodyParameter("GameID", GameID)
                                               .setBodyParameter("ServerID", ServerID)
                                               .setBodyParameter("Content", strData)
                                               .setBodyParameter("sign", strMD5)    
                                               .asString()
                                               .setCallback(new FutureCallback<String>() {
                                                   @Override
                                                   public void onCompleted(Exception e, String result) {
                                                          // Each of these lands in the catch block and is
                                                          // reported through the error dialog: a null result,
                                                          // unparsable JSON, or a missing auth or desc key.
                                                          try {
                                                              Log.d("", "Post=" + result);
                                                              
                                                              JSONObject obj = new JSONObject(result);
                                                              // The value of auth is discarded; reading it only
                                                              // makes its absence an error.
                                                              obj.getString("auth");
                                                              String desc = obj.getString("desc");
                                                              
                                                              AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context); 
                                                              MyAlertDialog.setTitle("客服回報");
                                                              MyAlertDialog.setMessage(desc);
                                                              DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){ 
                                                                  public void onClick(DialogInterface dialog, int which){ 
                                                                      return; 
                                                                  } 
                                                               }; 
                                                               MyAlertDialog.setNeutralButton("OK",OkClick);
                                                               MyAlertDialog.show();
                                                               
                                                          
                                                          } catch (Exception ex) {
                                                              
                                                              Log.d("", "Error:" + ex.getLocalizedMessage());
                                                              new AlertDialog.Builder(context).setTitle("客服回報").setMessage("錯誤:" + ex.getLocalizedMessage()).setNeutralButton("OK", null).show();
                                                          }
                                                       }
                                                   });
                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    }).show();
                }

            }
        });

        // Only the last message of a group can show the button and the first never does, so a
        // group with a single message has no button.
        if (childPosition == 0) {
            btnReply.setVisibility(View.INVISIBLE);
        } else if (childPosition == messageCollections.get(subjects.get(groupPosition)).size()-1) {
            if(Integer.valueOf(status_list.get(groupPosition)) == 1){
                btnReply.setVisibility(View.VISIBLE);
                btnReply.setText("已經回覆");
            } else { 
                btnReply.setVisibility(View.VISIBLE);
                // The label alternates with the message count. With four messages the last index
                // is 3, and (3+1) % 2 == 0 gives 繼續回覆; with three messages the label is 回覆.
                if((childPosition+1) % 2 == 0) {
                    btnReply.setText("繼續回覆");
                } else {
                    btnReply.setText("回覆");
                }
            }  
        } else {
            btnReply.setVisibility(View.INVISIBLE);
        }
        item.setText(message);
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return messageCollections.get(subjects.get(groupPosition)).size();
    }

    
    public Object getGroup(int groupPosition) {
        return subjects.get(groupPosition);
    }

    
    public int getGroupCount() {
        return subjects.size();
    }

    
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    
    /**
     * Group rows show only the subject in bold, using the same text view id as child rows.
     */
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        String subject = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(MResource.getIdByName(context, "layout", "sdk_group_item"), null);
        }

        TextView item = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "laptop"));
        item.setTypeface(null, Typeface.BOLD);
        item.setText(subject);
        return convertView;
    }

    
    /**
     * Ids come straight from positions, since getGroupId and getChildId return them unchanged.
     */
    public boolean hasStableIds() {
        return true;
    }

    
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Hashes the string's bytes in the platform default charset. Each digest byte becomes two hex
     * digits (0x0A gives 0a), so the result is 32 lowercase characters. Any exception, such as an
     * unavailable algorithm, yields an empty string.
     */
    private static final String md5(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("md5");
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                sb.append(String.format("%02X", bytes[i]));
            }
            return sb.toString().toLowerCase();
        } catch (Exception exc) {
            return "";
        }
    }

}
