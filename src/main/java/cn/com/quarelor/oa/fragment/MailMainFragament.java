/*
 * Shows the mailbox screen at two levels, picked by the "level" argument: level 0 lists five
 * folders, and any other level shows the mail list of the one folder whose icon id comes in the
 * "drawable" argument. Received, sent and recycle-bin mail are loaded from the server ten rows per
 * page and parsed into MailItem rows. Outbox and draft rows are read from the local MailDBModel
 * table, ten rows per page. Both sources feed the same SwipeAdapter, share the paging counter
 * pageIndex and the search text, and are reloaded by pull gestures, search, edit-mode bulk actions
 * and a broadcast receiver. Delete, remove and restore actions are posted to the server and then
 * reload page 0; local rows are deleted directly.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MailEditActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailContent;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.mail.SendMailService;
import cn.com.quarelor.oa.models.MailDBModel;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.word.util.DisplayUtil;

import com.activeandroid.query.Select;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads its arguments "title", "level", "drawable" and "name", and uses the folder icon's drawable
 * id as the folder key in every branch below.
 */
public class MailMainFragament extends BaseFragment {

  /**
   * Registered in onCreate and unregistered in onDestroy; it refreshes the open list when a mail
   * state broadcast arrives.
   */
  private BroadcastReceiver refershReceiver;

  /**
   * The list gets a different adapter at each level: itemAdapter at level 0 and swipeAdapter
   * otherwise. Only one of the two is created, so the other stays null for the fragment's life.
   */
  private XListView listView;
  private ItemAdapter itemAdapter;
  private SwipeAdapter swipeAdapter;

  /**
   * Created in onCreate; showMail(int) uses it to stop the refresh and load-more indicators 500 ms
   * after every local load.
   */
  private Handler handler;

  private String title;
  private String realName;

  /**
   * Zero-based number of the next page to load. It is reset to 0 before any first-page load and
   * incremented after each page is added. It is sent to the server as "column" and used locally as
   * the row offset pageIndex * 10.
   */
  private int pageIndex;
  /**
   * Drawable id of the open folder, used as its key. It stays 0 at level 0, where no folder is
   * open.
   */
  private int currentItem;
  /**
   * Taken from the arguments and defaulting to 0. Only 0 builds the folder menu; the receiver and
   * the edit action also require exactly 1.
   */
  private int level;

  private View bottomBar;
  private EditText searchET;
  private ImageView searchDelete;
  /**
   * Title filter for both the server request and the local LIKE query. It stays null until the
   * first search or clear, and clearing the box sets it to "".
   */
  private String searchText;

  /**
   * The level-1 "edit"/"cancel" toggle. Its label is flipped together with the adapter's edit mode
   * and the bottom bar's visibility.
   */
  private TextView actionEditView;

  /**
   * Row tap handler for level 1, with one branch per folder. A draft opens the draft detail screen
   * with its local row. A failed outbox row (send_flag 1) asks whether to resend it. Any other row
   * opens the common detail screen.
   */
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
        final int position, final long id) {
      final MailItem mailItem = (MailItem) parent.getItemAtPosition(position);
      if (currentItem == R.drawable.oa_mail_icon_draft) {
        // Drafts pass the MailDBModel itself rather than the MailItem, so the detail screen can
        // edit the stored row.
        MailDetailFragment.forward(getActivity(), 4, mailItem.dbModel);
      } else if (currentItem == R.drawable.oa_mail_icon_send && mailItem.dbModel != null
          && mailItem.dbModel.getSend_flag() == 1) {
        // In the outbox, send_flag 1 is the value fillValues labels as a send failure. Confirming
        // hands the row to reSendMail; rows with other flags fall through to the detail view.
        new TwDialogBuilder(getActivity()).setTitle(R.string.word_prompt)
            .setMessage(R.string.oa_mail_resend)
            .setPositiveButton(R.string.oa_resend, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                reSendMail(mailItem);
              }
            })
            .setNegativeButton(R.string.oa_cancel, null).create().show();
      } else {
        // The detail screen receives the folder key and the serialized row, so it knows which
        // folder the mail came from.
        Bundle bundle = new Bundle();
        bundle.putInt("drawable", currentItem);
        bundle.putSerializable("model", mailItem);
        // Only server folders carry a real read flag; local rows are always built with "1". The
        // row is marked read locally and redrawn at once, without waiting for a reload.
        if ((currentItem == R.drawable.oa_mail_icon_rec || currentItem == R.drawable.oa_mail_icon_sent)
            && mailItem.isRead.equals("0")) {
          mailItem.isRead = "1";
          swipeAdapter.notifyDataSetChanged();
        }
        FragmentUtil.navigateToInNewActivity(getActivity(),
            MailDetailFragment.class, bundle);
      }
    }
  };

  /**
   * Edit-mode checkbox handler. It flips the selection of the row stored in the view's tag, then
   * updates the checkbox drawing and the bottom buttons.
   */
  private View.OnClickListener checkListener = new View.OnClickListener() {

    @Override
    public void onClick(final View v) {
      final MailItem item = (MailItem) v.getTag();
      if (item.selected) {
        item.selected = false;
      } else {
        item.selected = true;
      }
      swipeAdapter.notifyDataSetChanged();
      bottomEnable();
    }
  };

  /**
   * Handles the row's extra button, which fillValues shows only on sent-folder server rows and on
   * failed outbox rows. Sent mail opens a web page built by formatting MAIL_STATE_URL with the
   * message id; any other folder opens the detail screen.
   */
  private View.OnClickListener showListener = new View.OnClickListener() {

    @Override
    public void onClick(final View v) {
      MailItem mailItem = (MailItem) v.getTag();
      if (currentItem == R.drawable.oa_mail_icon_sent) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("urladdress",
            String.format(MailConstants.MAIL_STATE_URL(), mailItem.messageId));
        intent.putExtra("title", getString(R.string.oa_sign_condition));
        startActivity(intent);
      } else {
        Bundle bundle = new Bundle();
        bundle.putInt("drawable", currentItem);
        bundle.putSerializable("model", mailItem);
        FragmentUtil.navigateToInNewActivity(getActivity(),
            MailDetailFragment.class, bundle);
      }
    }
  };

  /**
   * Handles the swipe "remove" button, which fillValues shows only in the received, sent and
   * recycle-bin folders. After confirmation, a recycle-bin row is sent with flag 2, and a row from
   * any other folder is sent with flag 1.
   */
  private View.OnClickListener removeListener = new View.OnClickListener() {

    @Override
    public void onClick(final View v) {
      final MailItem item = (MailItem) v.getTag();
      if (currentItem == R.drawable.oa_mail_icon_trash) {
        new TwDialogBuilder(getActivity())
            .setTitle(R.string.word_prompt)
            .setMessage(R.string.oa_restore_mail_tip)
            .setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                List<MailItem> items = new ArrayList<MailItem>();
                items.add(item);
                deleteMailRequest(items, 2);
              }
            }).setNegativeButton(R.string.oa_cancel, null).create().show();
      } else {
        new TwDialogBuilder(getActivity())
            .setTitle(R.string.word_prompt)
            .setMessage(R.string.oa_remove_mail_tip)
            .setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                List<MailItem> items = new ArrayList<MailItem>();
                items.add(item);
                deleteMailRequest(items, 1);
              }
            }).setNegativeButton(R.string.oa_cancel, null).create().show();
      }
    }

  };

  /**
   * Handles the swipe delete button. In the recycle bin it posts flag 1. In the local outbox and
   * draft folders it deletes the database row and reloads page 0. In the received and sent folders
   * it posts flag 0.
   */
  private View.OnClickListener deleteListener = new View.OnClickListener() {

    @Override
    public void onClick(final View v) {
      final MailItem item = (MailItem) v.getTag();
      new TwDialogBuilder(getActivity()).setTitle(R.string.word_prompt)
          .setMessage(R.string.oa_delete_mail_tip)
          .setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
              if (currentItem == R.drawable.oa_mail_icon_trash) {
                List<MailItem> items = new ArrayList<MailItem>();
                items.add(item);
                deleteMailRequest(items, 1);
              } else if (currentItem != R.drawable.oa_mail_icon_rec
                  && currentItem != R.drawable.oa_mail_icon_sent) {
                // Local folders have no server copy, so removing the row from the table is the
                // whole delete.
                item.dbModel.delete();
                showMail();
              } else {
                List<MailItem> items = new ArrayList<MailItem>();
                items.add(item);
                deleteMailRequest(items, 0);
              }
            }
          }).setNegativeButton(R.string.oa_cancel, null).create().show();
    }
  };

  /**
   * Hands a stored outgoing mail back to SendMailService and then deletes its local row. If the
   * attachments' declared sizes together exceed 10 MiB, a warning dialog appears first and the
   * mail is sent only on OK. A JSON error in the stored attachment list or body is only printed,
   * and the row is kept.
   */
  private void reSendMail(final MailItem item) {
    try {
      if (!TextUtils.isEmpty(item.dbModel.getMail_attach())) {
        long totalSize = 0;
        // The stored attachment list is a JSON array whose objects each carry a "size" field. A
        // missing "size" throws, and the whole resend is skipped.
        JSONArray attachArray = new JSONArray(item.dbModel.getMail_attach());
        for (int i = 0; i < attachArray.length(); i++) {
          new MailContent.AttachFile();
          totalSize += attachArray.getJSONObject(i).getLong("size");
        }
        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. For example, attachments of 6,291,456
        // and 5,242,880 bytes sum to 11,534,336, which is over the limit, so the warning dialog is
        // shown.
        if (totalSize > 1024 * 1024 * 10) {
          new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention)
              .setMessage(R.string.oa_attachment_over)
              .setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                  try {
                    SendMailService.getInstance().sendMail(
                        item.dbModel.getMail_attach(),
                        new JSONObject(item.dbModel.getMail_body()));
                    // The local copy is dropped as soon as the service accepts the mail, so it
                    // leaves the outbox query.
                    item.dbModel.delete();

                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
              }).setNegativeButton(R.string.oa_cancel, null).create().show();
          // Returning here keeps the direct send below from running as well; without it, an
          // oversized mail would be sent with no confirmation.
          return;
        }
      }
      SendMailService.getInstance().sendMail(item.dbModel.getMail_attach(),
          new JSONObject(item.dbModel.getMail_body()));
      item.dbModel.delete();

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  // flag: 0 = move to recycle bin, 1 = delete from recycle bin, 2 = restore
  private void deleteMailRequest(final List<MailItem> items, final int flag) {
    // Sends one request for all the given rows. An empty or null list returns at once, before the
    // loading indicator appears. Any exception while building the request body is swallowed, so
    // nothing is posted.
    if (items == null || items.isEmpty()) {
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject();
      JSONArray array = new JSONArray();
      int i = 0;
      // The message ids are written in list order into a JSON array under "messageIds", alongside
      // the account's siteId.
      for (MailItem item : items) {
        array.put(i, item.messageId);
        i++;
      }
      jsonObject.put("messageIds", array);
      jsonObject.put("siteId", MyOAApp.getInstance().getAccount().getSiteId());
      showLoadImg();
      // Flag 0, and any value other than 1 or 2, goes to DELETE_MAIL.
      String url = MailConstants.DELETE_MAIL();
      if (flag == 1) {
        url = MailConstants.DELETE_RECYCLE_MAIL();
      } else if (flag == 2) {
        url = MailConstants.REVERT_MAIL();
      }
      getHttpClient();
      OkHttpUtils.postString().url(url).content(jsonObject.toString()).build()
          .execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
              try {
                dismissLoadImg();
                // Success is judged only by the response text containing "success". Any other
                // reply, or an exception in handling it, shows the restore or delete failure
                // message, chosen by whether the flag is 2.
                if (result.contains("success")) {
                  // Every successful change reloads the list from page 0 through the server path.
                  // In the outbox and draft folders requestMailData does nothing.
                  pageIndex = 0;
                  requestMailData();
                } else {
                  if (flag == 2) {
                    showToast(getString(R.string.oa_restore_fail));
                  } else {
                    showToast(getString(R.string.oa_delete_fail));
                  }
                }

              } catch (Exception e) {
                if (flag == 2) {
                  showToast(getString(R.string.oa_restore_fail));
                } else {
                  showToast(getString(R.string.oa_delete_fail));
                }
              }

            }

            @Override
            public void onFailure(Throwable error) {
              super.onFailure(error);
              dismissLoadImg();
              if (flag == 2) {
                showToast(getString(R.string.oa_restore_fail));
              } else {
                showToast(getString(R.string.oa_delete_fail));
              }
            }
          });
    } catch (Exception e) {
    }
  }

  /**
   * Prepares state for either level and registers the refresh receiver. At level 0 it builds the
   * folder menu and immediately opens the received folder in a new activity on top of it.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    title = getArguments().getString("title");
    if (TextUtils.isEmpty(title)) {
      title = getString(R.string.oa_mailbox);
    }
    handler = new Handler();
    realName = MyOAApp.getInstance().getAccount().getRealName();

    // When no arguments are given, the fragment falls back to level 0.
    level = getArguments() != null ? getArguments().getInt("level") : 0;
    // The menu order is fixed: received, outbox, sent, draft, recycle bin. requestRecNum writes
    // the unread count into index 0, so the received folder must stay first.
    if (level == 0) {
      itemAdapter = new ItemAdapter(getActivity());
      itemAdapter.addItem(new MailItem(R.drawable.oa_mail_icon_rec,
          getString(R.string.oa_mail_rec)));
      itemAdapter.addItem(new MailItem(R.drawable.oa_mail_icon_send,
          getString(R.string.oa_mail_send)));
      itemAdapter.addItem(new MailItem(R.drawable.oa_mail_icon_sent,
          getString(R.string.oa_mail_sent)));
      itemAdapter.addItem(new MailItem(R.drawable.oa_mail_icon_draft,
          getString(R.string.oa_mail_draft)));
      itemAdapter.addItem(new MailItem(R.drawable.oa_mail_icon_trash,
          getString(R.string.oa_mail_recycle)));
    } else {
      swipeAdapter = new SwipeAdapter(getActivity());
      // Other levels take their folder key from the arguments; without a "drawable" argument, the
      // key is 0 and no folder branch matches.
      currentItem = getArguments().getInt("drawable");
    }

    // Both levels register for this action, but RefershReceiver only acts at level 1.
    IntentFilter filter = new IntentFilter(
        "cn.com.quarelor.mobileOffice_standard.mail_state_action");
    refershReceiver = new RefershReceiver();
    getActivity().registerReceiver(refershReceiver, filter);
    // Opening the received folder at once makes level 0 a menu that the user reaches by going
    // back.
    if (level == 0) {
      Bundle bundle = new Bundle();
      bundle.putInt("level", 1);
      bundle.putInt("drawable", R.drawable.oa_mail_icon_rec);
      bundle.putString("name", getString(R.string.oa_mail_rec));
      FragmentUtil.navigateToInNewActivity(getActivity(),
          MailMainFragament.class, bundle);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (refershReceiver != null) {
      // Unregistering matches the registerReceiver call in onCreate, so the activity does not keep
      // the receiver after the fragment is destroyed.
      getActivity().unregisterReceiver(refershReceiver);
    }
  }

  /**
   * Builds the action bar, then one of two layouts. Level 0 gets a fixed, non-pullable folder menu
   * with a spacer header and a footer showing the user's real name. Other levels get the pullable
   * swipe list, a search box and the edit-mode bottom bar, and start the first load.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    setHomeAction(new ActionBar.Action() {

      @Override
      public void performAction(View view) {
        finish();
      }

      @Override
      public int getDrawable() {
        return R.drawable.back;
      }

      @Override
      public String getTitle() {
        return null;
      }

      @Override
      public String getTitleMsg() {
        // At level 1 the bar shows the folder name passed in; otherwise it shows the title
        // argument or the mailbox default.
        return level == 1 ? getArguments().getString("name") : title;
      }
    });
    // The edit toggle exists only at level 1, where bottomBar and swipeAdapter are set.
    if (level == 1) {
      actionEditView = (TextView) addRightAction(new ActionBar.Action() {

        @Override
        public void performAction(View view) {
          if (swipeAdapter != null) {
            if (swipeAdapter.isEditModel()) {
              swipeAdapter.setEditModel(false);
              actionEditView.setText(R.string.oa_edit);
              bottomBar.setVisibility(View.GONE);
            } else {
              swipeAdapter.setEditModel(true);
              actionEditView.setText(R.string.oa_cancel);
              bottomBar.setVisibility(View.VISIBLE);
            }
          }

        }

        @Override
        public int getDrawable() {
          return 0;
        }

        @Override
        public String getTitle() {
          return getString(R.string.oa_edit);
        }

        @Override
        public String getTitleMsg() {
          return null;
        }

      });
    }
    // The compose action is added at every level and opens the mail editor activity.
    addRightAction(new ActionBar.Action() {

      @Override
      public int getDrawable() {
        return R.drawable.oa_icon_edit;
      }

      @Override
      public void performAction(final View view) {
        Intent intent = new Intent(getActivity(), MailEditActivity.class);
        startActivity(intent);
      }

      @Override
      public String getTitle() {
        return null;
      }

      @Override
      public String getTitleMsg() {
        return null;
      }
    });
    View rootView = inflater.inflate(R.layout.oa_search_listview, container,
        false);
    initLoadImg((TextView) rootView.findViewById(R.id.load));
    dismissLoadImg();
    listView = (XListView) rootView.findViewById(android.R.id.list);
    // The menu is a fixed list, so pull-to-refresh, load-more and the search bar are all turned
    // off.
    if (level == 0) {
      rootView.findViewById(R.id.search_bar).setVisibility(View.GONE);
      listView.setPullLoadEnable(false);
      listView.setPullRefreshEnable(false);
      rootView.findViewById(R.id.search_bar).setVisibility(View.GONE);
      // The header holds a 40 dp blank spacer above a 1 px divider line.
      LinearLayout headerLayout = new LinearLayout(getActivity());
      headerLayout.setOrientation(LinearLayout.VERTICAL);
      View emptyView = new View(getActivity());
      AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
          AbsListView.LayoutParams.MATCH_PARENT,
          Utils.convertDIP2PX(getActivity(), 40));
      emptyView.setLayoutParams(lp);
      headerLayout.addView(emptyView);
      View lineView = new View(getActivity());
      AbsListView.LayoutParams lp1 = new AbsListView.LayoutParams(
          AbsListView.LayoutParams.MATCH_PARENT, 1);
      lineView.setLayoutParams(lp1);
      lineView.setBackgroundColor(getResources().getColor(R.color.lib_text_gary));
      headerLayout.addView(lineView);
      listView.addHeaderView(headerLayout);

      // The footer repeats the 1 px divider and then shows the account's real name with 10 dp
      // padding.
      LinearLayout footerLayout = new LinearLayout(getActivity());
      footerLayout.setOrientation(LinearLayout.VERTICAL);
      View footerView = new View(getActivity());
      footerView.setBackgroundColor(getResources().getColor(R.color.lib_text_gary));
      footerView.setLayoutParams(lp1);
      footerLayout.addView(footerView);
      TextView nameView = new TextView(getActivity());
      nameView.setTextSize(14);
      int padding = DisplayUtil.convertDIP2PX(10);
      nameView.setPadding(padding, padding, padding, padding);
      nameView.setTextColor(getResources().getColor(R.color.oa_text_dark));
      nameView.setText(realName);
      footerLayout.addView(nameView);
      listView.addFooterView(footerLayout);

      listView.setAdapter(itemAdapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
          Bundle bundle = new Bundle();
          bundle.putInt("level", 1);
          MailItem item = (MailItem) parent.getItemAtPosition(position);
          // Taps on the header or footer views return no data item, so the null check keeps them
          // from opening a folder.
          if (item != null) {
            bundle.putInt("drawable", item.drawable);
            bundle.putString("name", item.title);
            FragmentUtil.navigateToInNewActivity(getActivity(),
                MailMainFragament.class, bundle);
          }
        }
      });
    } else {
      // The pull gestures route to pullDown for page 0 and pullUp for the next page.
      listView.setPullLoadEnable(true);
      listView.setPullRefreshEnable(true);
      listView.setXListViewListener(new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
          pullDown();
        }

        @Override
        public void onLoadMore() {
          pullUp();
        }
      });
      listView.setOnItemClickListener(itemClickListener);

      // In Single mode only one row can be swiped open at a time.
      swipeAdapter.setMode(Attributes.Mode.Single);
      listView.setAdapter(swipeAdapter);
      bottomBar = rootView.findViewById(R.id.layout_bottom);
      // Button 1 selects every loaded row. Only rows already paged in are covered, not the whole
      // folder on the server.
      bottomBar.findViewById(R.id.button1).setOnClickListener(
          new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              for (int i = 0; i < swipeAdapter.getCount(); i++) {
                swipeAdapter.getItem(i).selected = true;
              }
              swipeAdapter.notifyDataSetChanged();
              bottomEnable();
            }
          });
      // Button 2 restores the selected rows with flag 2; it is made visible only in the recycle
      // bin.
      bottomBar.findViewById(R.id.button2).setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              List<MailItem> items = new ArrayList<MailItem>();
              for (int i = 0; i < swipeAdapter.getCount(); i++) {
                MailItem item = swipeAdapter.getItem(i);
                if (item.selected) {
                  items.add(item);
                }
              }
              deleteMailRequest(items, 2);
            }
          });
      // In the outbox, draft and recycle-bin folders, button 3 gets the oa_remove_fail label;
      // elsewhere it keeps the layout's text.
      TextView btn3 = (TextView) bottomBar.findViewById(R.id.button3);
      if (currentItem == R.drawable.oa_mail_icon_send
          || currentItem == R.drawable.oa_mail_icon_draft
          || currentItem == R.drawable.oa_mail_icon_trash) {
        btn3.setText(R.string.oa_remove_fail);
      }
      bottomBar.findViewById(R.id.button3).setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              new TwDialogBuilder(getActivity())
                  .setTitle(R.string.oa_attention)
                  .setMessage(R.string.oa_to_delete_mail)
                  .setPositiveButton(R.string.oa_ok,
                      new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface,
                            int position) {
                          List<MailItem> items = new ArrayList<MailItem>();
                          for (int i = 0; i < swipeAdapter.getCount(); i++) {
                            MailItem item = swipeAdapter.getItem(i);
                            if (item.selected) {
                              items.add(item);
                            }
                          }
                          // Received and sent mail is moved with flag 0, recycle-bin mail is
                          // deleted there with flag 1, and outbox or draft rows with a local
                          // record are deleted from the table before a reload.
                          if (currentItem == R.drawable.oa_mail_icon_rec) {
                            deleteMailRequest(items, 0);
                          } else if (currentItem == R.drawable.oa_mail_icon_trash) {
                            deleteMailRequest(items, 1);
                          } else if (currentItem == R.drawable.oa_mail_icon_sent) {
                            deleteMailRequest(items, 0);
                          } else {
                            for (MailItem item : items) {
                              if (item.dbModel != null) {
                                item.dbModel.delete();
                              }
                            }
                            showMail();
                          }
                        }
                      }).setNegativeButton(R.string.oa_cancel, null).create()
                  .show();
            }
          });

      searchET = (EditText) rootView.findViewById(R.id.search);
      // Focus is given to the list so the search box does not take it, and the soft keyboard does
      // not open at start.
      listView.requestFocus();
      searchET.setHint(R.string.oa_search);
      searchDelete = (ImageView) rootView.findViewById(R.id.search_delete);
      searchDelete.setVisibility(View.GONE);
      searchDelete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          searchET.setText("");
        }
      });
      initSearch();
      // The first load uses the server for the three server folders and the local table for the
      // outbox and drafts, starting from page 0 either way.
      if (currentItem == R.drawable.oa_mail_icon_trash
          || currentItem == R.drawable.oa_mail_icon_rec
          || currentItem == R.drawable.oa_mail_icon_sent) {
        showLoadImg();
        pageIndex = 0;
        requestMailData();
      } else {
        pageIndex = 0;
        showMail();
      }
      if (currentItem == R.drawable.oa_mail_icon_trash) {
        bottomBar.findViewById(R.id.button2).setVisibility(View.VISIBLE);
      } else {
        bottomBar.findViewById(R.id.button2).setVisibility(View.GONE);
      }
    }
    return rootView;
  }

  /**
   * Returning to the menu refreshes the received folder's unread count; level 1 only restores
   * focus to the list.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (listView != null) {
      listView.requestFocus();
    }
    if (level == 0) {
      requestRecNum();
    }
  }

  /**
   * Fetches the unread count from MAIL_LIST_COUNT, formatted with the URL-encoded user id and the
   * site id. It reads data[0].num from the reply. A missing field or any other exception is
   * ignored, and the badge keeps its old value.
   */
  private void requestRecNum() {
    String url = String.format(MailConstants.MAIL_LIST_COUNT(),
        URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()),
        MyOAApp.getInstance().getAccount().getSiteId());

    getHttpClient();
    OkHttpUtils.get().url(url).build()
        .execute(new MyJsonHttpResponseHandler() {

          @Override
          public void onSuccess(final JSONObject object) {
            try {
              int num = object.optJSONArray("data").optJSONObject(0)
                  .optInt("num");
              // The count always goes to row 0, the received folder; the check only guards against
              // an empty menu.
              if (itemAdapter.getCount() > 0) {
                itemAdapter.getItem(0).count = num;
                itemAdapter.notifyDataSetChanged();
              }

            } catch (Exception e1) {
            }
          }

          @Override
          public void onFailure(final Throwable error) {
            super.onFailure(error);
          }
        });
  }

  /**
   * Wires the search box. Clearing the text reloads page 0 with no filter. A search runs only when
   * the keyboard's search action or the Enter key is used, not while typing.
   */
  private void initSearch() {
    searchET.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s,
          int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s,
          int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Non-empty text only shows the clear icon; the filter itself is applied in the
        // editor-action handler below.
        if (!TextUtils.isEmpty(searchET.getText())) {
          searchDelete.setVisibility(View.VISIBLE);
        } else {
          searchText = "";
          searchDelete.setVisibility(View.GONE);
          if (currentItem == R.drawable.oa_mail_icon_trash
              || currentItem == R.drawable.oa_mail_icon_rec
              || currentItem == R.drawable.oa_mail_icon_sent) {
            showLoadImg();
            pageIndex = 0;
            requestMailData();
          } else {
            pageIndex = 0;
            showMail();
          }
        }
      }
    });
    searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter arrives as a key-down and a key-up event, so the search runs only on key-up. A
        // search action with no key event also runs it. For example, a hardware Enter press
        // searches once, on release.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
          if ((event != null && event.getAction() == KeyEvent.ACTION_UP)
              || (actionId == EditorInfo.IME_ACTION_SEARCH && event == null)) {
            searchText = searchET.getText().toString();
            InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
            if (currentItem == R.drawable.oa_mail_icon_trash
                || currentItem == R.drawable.oa_mail_icon_rec
                || currentItem == R.drawable.oa_mail_icon_sent) {
              showLoadImg();
              pageIndex = 0;
              requestMailData();
            } else {
              // No pageIndex reset is needed here, because showMail() sets it to 0 itself for the
              // outbox and drafts.
              showMail();
            }
          }
          // Returning true consumes both Enter events, so the box gets no newline and the down
          // event triggers nothing further.
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Adapter for the level-0 folder menu. It holds each row's views in a ViewHolder created in
   * newView and rebinds them in bindView.
   */
  private class ItemAdapter extends EnhancedAdapter<MailItem> {

    private LayoutInflater inflater;

    public ItemAdapter(final Context context) {
      super(context);
      inflater = LayoutInflater.from(context);
    }

    private class ViewHolder {
      private TextView titleView;
      private TextView numView;
      private View lineView;
      private ImageView imgView;
    }

    @Override
    protected void bindView(final View view, final Context context,
        final int position) {
      final ViewHolder holder = (ViewHolder) view.getTag();
      final MailItem item = getItem(position);
      holder.titleView.setText(item.title);
      // The divider under the last row is hidden, because the footer draws its own line.
      if (position == getCount() - 1) {
        holder.lineView.setVisibility(View.GONE);
      } else {
        holder.lineView.setVisibility(View.VISIBLE);
      }
      holder.imgView.setImageResource(item.drawable);
      // A count of 0 or less shows an empty badge; for example, 3 shows "3".
      holder.numView.setText(item.count > 0 ? (item.count + "") : "");
    }

    @Override
    protected View newView(final Context context, final int position,
        final ViewGroup parent) {
      final View rootView = inflater.inflate(R.layout.oa_mail_item_layout,
          parent, false);
      final ViewHolder holder = new ViewHolder();
      holder.titleView = (TextView) rootView.findViewById(R.id.title);
      holder.numView = (TextView) rootView.findViewById(R.id.num);
      holder.lineView = rootView.findViewById(R.id.line);
      holder.imgView = (ImageView) rootView.findViewById(R.id.img);
      rootView.setTag(holder);
      return rootView;
    }
  }

  /**
   * Adapter for the level-1 mail rows. It owns the loaded list, which is appended one page at a
   * time or cleared, and an edit-mode flag that shows the selection checkboxes.
   */
  private class SwipeAdapter extends BaseSwipeAdapter {
    private List<MailItem> dataList;

    public List<MailItem> getAll() {
      return dataList;
    }

    private boolean editModel;

    /**
     * Changing the mode redraws every row at once, so the checkboxes appear or vanish immediately.
     */
    public void setEditModel(boolean editModel) {
      this.editModel = editModel;
      notifyDataSetChanged();
    }

    public boolean isEditModel() {
      return editModel;
    }

    public SwipeAdapter(final Context context) {
      dataList = new ArrayList<MailItem>();
    }

    public void clear() {
      dataList.clear();
    }

    public void addAll(final List<MailItem> list) {
      dataList.addAll(list);
    }

    @Override
    public int getSwipeLayoutResourceId(final int position) {
      return R.id.swipe;
    }

    /**
     * Inflates a row and wires the fragment's shared listeners once per view. Those listeners find
     * their row through view tags that fillValues resets on every bind.
     */
    @Override
    public View generateView(final int position, final ViewGroup parent) {
      View view = LayoutInflater.from(getActivity()).inflate(
          R.layout.oa_mail_swipe_layout, null);
      SwipeLayout swipeLayout = (SwipeLayout) view
          .findViewById(getSwipeLayoutResourceId(position));
      swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
      final ViewHolder holder = new ViewHolder();
      holder.editView = (ImageView) view.findViewById(R.id.nameEdit);
      holder.titleView = (TextView) view.findViewById(R.id.title);
      holder.statusView = (TextView) view.findViewById(R.id.status);
      holder.contentView = (TextView) view.findViewById(R.id.content);
      holder.dateView = (TextView) view.findViewById(R.id.date);
      holder.nameView = (TextView) view.findViewById(R.id.name);
      holder.lineView = view.findViewById(R.id.line);
      holder.mainView = view.findViewById(R.id.main);
      holder.showView = (TextView) view.findViewById(R.id.btn_open);
      holder.removeBtn = (TextView) view.findViewById(R.id.remove);
      holder.deleteBtn = (TextView) view.findViewById(R.id.delete_btn);
      holder.removeBtn.setOnClickListener(removeListener);
      holder.deleteBtn.setOnClickListener(deleteListener);
      holder.editView.setOnClickListener(checkListener);
      holder.swipeLayout = swipeLayout;
      view.setTag(holder);
      holder.showView.setOnClickListener(showListener);
      return view;
    }

    /**
     * Binds one row. Labels, icons and the visible buttons depend on the folder key, the row's
     * flags and whether it came from the local table. Tags are set here so recycled views point
     * their buttons at the current item.
     */
    @Override
    public void fillValues(final int position, final View convertView) {
      final ViewHolder holder = (ViewHolder) convertView.getTag();
      final MailItem item = dataList.get(position);
      holder.titleView.setText(item.title);
      holder.contentView.setText(Html.fromHtml(item.desc));
      // With no sender or recipient name, the row shows the user's own real name.
      if (TextUtils.isEmpty(item.otherName)) {
        holder.nameView.setText(realName);
      } else {
        holder.nameView.setText(item.otherName);
      }

      // Dates longer than 10 characters are cut to their first 16 characters; shorter ones are
      // shown as given.
      if (item.date.length() > 10) {
        holder.dateView.setText(item.date.substring(0, 16));
      } else {
        holder.dateView.setText(item.date);
      }
      // The unread marker is drawn only in the received folder, even though sent rows also carry a
      // read flag.
      if (item.isRead.equals("0") && currentItem == R.drawable.oa_mail_icon_rec) {
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.oa_mall_status_unread, 0, 0, 0);
      } else {
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }
      if (item.isHaveAttach.equals("0")) {
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      } else {
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.oa_mall_status_attach, 0, 0, 0);
      }
      if (position == getCount() - 1) {
        holder.lineView.setVisibility(View.GONE);
      } else {
        holder.lineView.setVisibility(View.VISIBLE);
      }
      // Server folders show the remove button. Received and sent label it oa_remove_fail, and the
      // recycle bin labels it restore, with the delete button relabelled. Local folders hide it
      // and keep only the delete button.
      if (currentItem == R.drawable.oa_mail_icon_rec
          || currentItem == R.drawable.oa_mail_icon_trash
          || currentItem == R.drawable.oa_mail_icon_sent) {
        if (currentItem == R.drawable.oa_mail_icon_rec
            || currentItem == R.drawable.oa_mail_icon_sent) {
          holder.removeBtn.setText(R.string.oa_remove_fail);
        } else {
          holder.removeBtn.setText(R.string.oa_restore);
          holder.deleteBtn.setText(R.string.oa_remove_fail);
        }
        holder.removeBtn.setVisibility(View.VISIBLE);
      } else {
        holder.removeBtn.setVisibility(View.GONE);
        holder.deleteBtn.setText(R.string.oa_remove_fail);
      }
      holder.removeBtn.setTag(item);
      holder.deleteBtn.setTag(item);
      holder.editView.setTag(item);
      holder.showView.setVisibility(View.GONE);
      // A local row with mode_flag 0 is an outbox row. send_flag 0 shows "sending", and send_flag
      // 1 shows the failure text and the extra button that leads to resending.
      if (item.dbModel != null) {
        if (item.dbModel.getMode_flag() == 0) {
          if (item.dbModel.getSend_flag() == 0) {
            holder.statusView.setText(R.string.oa_sending);
          } else if (item.dbModel.getSend_flag() == 1) {
            holder.statusView.setText(R.string.oa_send_fail);
            holder.showView.setVisibility(View.VISIBLE);
            holder.showView.setTag(item);
          } else {
            holder.statusView.setText("");
          }
        } else {
          holder.statusView.setText("");
        }
      } else {
        // Server rows in the sent folder get the "view" button, which showListener turns into the
        // web status page.
        if (currentItem == R.drawable.oa_mail_icon_sent) {
          holder.showView.setTag(item);
          holder.showView.setText(R.string.oa_view);
          holder.showView.setVisibility(View.VISIBLE);
        } else {
          holder.statusView.setText("");
        }
      }

      if (editModel) {
        holder.editView.setVisibility(View.VISIBLE);
        holder.editView.setSelected(item.selected);
      } else {
        holder.editView.setVisibility(View.GONE);
      }
      // Each rebind closes the swipe, so a recycled view does not show another row's buttons
      // already open.
      holder.swipeLayout.close(true);
    }

    @Override
    public int getCount() {
      return dataList.size();
    }

    @Override
    public MailItem getItem(final int position) {
      MailItem item = null;
      if (position >= 0 && position < getCount()) {
        item = dataList.get(position);
      }
      return item;
    }

    @Override
    public long getItemId(final int position) {
      return position;
    }

    private class ViewHolder {
      private View mainView;
      private ImageView editView;
      private TextView titleView, statusView, contentView, dateView, nameView;
      private TextView removeBtn, deleteBtn;
      private TextView showView;
      private View lineView;
      SwipeLayout swipeLayout;
    }
  }

  /**
   * Enables buttons 2 and 3 in blue as soon as one selected row is found, and stops looking there.
   * If nothing is selected, both are disabled and greyed.
   */
  private void bottomEnable() {
    TextView button3 = (TextView) bottomBar.findViewById(R.id.button3);
    TextView button2 = (TextView) bottomBar.findViewById(R.id.button2);
    for (int i = 0; i < swipeAdapter.getCount(); i++) {
      if (swipeAdapter.getItem(i).selected) {
        button3.setEnabled(true);
        button3.setTextColor(getResources().getColor(R.color.oa_blue_color));
        button2.setEnabled(true);
        button2.setTextColor(getResources().getColor(R.color.oa_blue_color));
        return;
      }
    }
    button3.setEnabled(false);
    button3.setTextColor(getResources().getColor(R.color.lib_text_gary));
    button2.setEnabled(false);
    button2.setTextColor(getResources().getColor(R.color.lib_text_gary));
  }

  /**
   * Builds the mail-list request body. The page size is fixed at 10, and "column" carries the page
   * number. For example, page two of a sent-folder search gives type 1, pagesize 10, column 1.
   */
  private String requestParams(int type, String title) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("type", type);
    jsonObject.put("pagesize", 10);
    jsonObject.put("column", pageIndex);
    jsonObject.put("title", title);
    jsonObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
    jsonObject.put("siteId", MyOAApp.getInstance().getAccount().getSiteId());
    return jsonObject.toString();
  }

  /**
   * Loads the next server page for the received (type 0), sent (type 1) or recycle-bin (type 3)
   * folder. The request is tagged "list". For the outbox and drafts it does nothing.
   */
  private void requestMailData() {
    if (currentItem == R.drawable.oa_mail_icon_rec
        || currentItem == R.drawable.oa_mail_icon_trash
        || currentItem == R.drawable.oa_mail_icon_sent) {
      int type = 0;
      if (currentItem == R.drawable.oa_mail_icon_rec) {
        type = 0;
      } else if (currentItem == R.drawable.oa_mail_icon_sent) {
        type = 1;
      } else {
        type = 3;
      }
      showLoadImg();
      try {
        getHttpClient();
        OkHttpUtils.postString().tag("list").url(MailConstants.MAIL_LIST())
            .content(requestParams(type, searchText)).build()
            .execute(new MyAsyncHttpResponseHandler() {
              @Override
              public void onSuccess(String msg) {
                try {
                  // The indicator is hidden before parsing. A malformed list or missing field shows
                  // the failure message, and the current rows are kept.
                  dismissLoadImg();
                  JSONArray obj = new JSONArray(msg);
                  parseMailData(obj, !TextUtils.isEmpty(searchText));
                } catch (final Exception e) {
                  showToast(getString(R.string.oa_fail_request));
                  listView.stopLoadMore();
                  listView.stopRefresh();
                }
              }

              @Override
              public void onFailure(Throwable error) {
                super.onFailure(error);
                showToast(getString(R.string.oa_fail_request));
                dismissLoadImg();
                listView.stopLoadMore();
                listView.stopRefresh();
              }
            });
      } catch (final Exception e) {
        // An exception while building the request only hides the indicator; the pull indicators
        // are not stopped here.
        dismissLoadImg();
      }
    }
  }

  /**
   * Turns one server page into rows. Page 0 replaces the list, and later pages are appended. Fewer
   * than 10 rows turns off load-more, and pageIndex advances after every parsed page.
   */
  private void parseMailData(final JSONArray array, final boolean searchFlag)
      throws JSONException {
    List<MailItem> list = new ArrayList<MailItem>();
    for (int i = 0; i < array.length(); i++) {
      JSONObject jObj = array.getJSONObject(i);
      MailItem item = new MailItem();
      // Every field, including from.name and from.id, is required. One missing field throws before
      // the list is touched, so the caller keeps the current rows.
      item.date = jObj.getString("date");
      item.title = jObj.getString("title");
      item.desc = jObj.getString("desc");
      item.isRead = jObj.getString("isRead");
      item.isHaveAttach = jObj.getString("isHaveAttach");
      item.messageId = jObj.getString("messageId");
      item.otherName = jObj.getJSONObject("from").getString("name");
      item.otherId = jObj.getJSONObject("from").getString("id");
      list.add(item);
    }
    if (pageIndex == 0) {
      swipeAdapter.clear();
      listView.stopRefresh();
      listView.setRefreshTime(Utils.getTime());
    } else {
      listView.stopLoadMore();
    }
    // A short page is taken as the last one. For example, 7 rows disable load-more, while exactly
    // 10 leave it on, and the next pull may return 0.
    if (list.size() < 10) {
      listView.setPullLoadEnable(false);
    } else {
      listView.setPullLoadEnable(true);
    }
    pageIndex++;
    swipeAdapter.addAll(list);
    swipeAdapter.notifyDataSetChanged();
  }

  /**
   * Refreshes level-1 lists. The outbox and sent folders reload on every broadcast. Any other
   * folder reloads only when the "model" extra equals its drawable key; without the extra, the
   * value is 0 and matches no folder.
   */
  private class RefershReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (level == 1) {
        int model = intent.getIntExtra("model", 0);
        if (currentItem == R.drawable.oa_mail_icon_sent
            || currentItem == R.drawable.oa_mail_icon_send) {
          pullDown();
        } else if (currentItem == model) {
          pullDown();
        }
      }
    }
  }

  /**
   * Reloads the outbox (mode_flag 0) or drafts (mode_flag 2) from page 0, and clears the list
   * first. Server folders are left untouched.
   */
  private void showMail() {
    if (currentItem == R.drawable.oa_mail_icon_send) {
      swipeAdapter.clear();
      pageIndex = 0;
      showMail(0);
    } else if (currentItem == R.drawable.oa_mail_icon_draft) {
      swipeAdapter.clear();
      pageIndex = 0;
      showMail(2);
    }
  }

  /**
   * A pull-down always restarts at page 0, so local and server reloads both replace the list.
   */
  private void pullDown() {
    pageIndex = 0;
    if (currentItem == R.drawable.oa_mail_icon_send) {
      showMail(0);
    } else if (currentItem == R.drawable.oa_mail_icon_draft) {
      showMail(2);
    } else {
      requestMailData();
    }
  }

  /**
   * Load-more keeps pageIndex, so the next page follows the ones already shown.
   */
  private void pullUp() {
    if (currentItem == R.drawable.oa_mail_icon_send) {
      showMail(0);
    } else if (currentItem == R.drawable.oa_mail_icon_draft) {
      showMail(2);
    } else {
      requestMailData();
    }
  }

  /**
   * Reads one page of the user's local mail with the given mode_flag, newest Id first, optionally
   * filtered by title, and turns each stored body into a row. The limit string is "offset,count";
   * for example, pageIndex 2 gives "20,10", rows 21 to 30. Any exception is printed and the list
   * keeps what it had.
   */
  private void showMail(final int model) {
    try {
      List<MailDBModel> models;
      if (!TextUtils.isEmpty(searchText)) {
        models = new Select()
            .from(MailDBModel.class)
            .where("mode_flag=? and user_id=? and mail_title like ?", model,
                MyOAApp.getInstance().getAccount().getUserId(), "%" + searchText + "%")
            .limit(pageIndex * 10 + ",10").orderBy("Id desc").execute();
      } else {
        models = new Select()
            .from(MailDBModel.class)
            .where("mode_flag=? and user_id=?", model,
                MyOAApp.getInstance().getAccount().getUserId())
            .limit(pageIndex * 10 + ",10").orderBy("Id desc").execute();
      }
      // With fewer than 10 local rows, load-more is disabled. When the query returns nothing, the
      // method stops here; on the first page the list is left empty.
      if (models.size() < 10) {
        if (pageIndex == 0) {
          swipeAdapter.clear();
          swipeAdapter.notifyDataSetChanged();
        }
        listView.setPullLoadEnable(false);
      }
      if (models.size() == 0) {
        return;
      }
      List<MailItem> mailItems = new ArrayList<MailItem>();
      for (MailDBModel dbModel : models) {
        MailItem mailItem = new MailItem();
        // The title comes from the stored JSON body. A body that fails to parse or has no "title"
        // aborts the whole page.
        JSONObject obj = new JSONObject(dbModel.getMail_body());
        mailItem.title = obj.getString("title");
        // Local rows are always treated as read, and they have an attachment exactly when the
        // stored attachment text is non-empty.
        mailItem.isRead = "1";
        mailItem.isHaveAttach = TextUtils.isEmpty(dbModel.getMail_attach()) ? "0"
            : "1";
        // The stored time is epoch milliseconds as text, formatted to minutes for display.
        mailItem.date = MailConstants.getDateMinuteFormat(new Date(Long
            .parseLong(dbModel.getTime())));
        mailItem.dbModel = dbModel;
        mailItem.desc = dbModel.getMail_desc();
        // With a single recipient, its name is shown. With several, the first name is shown with a
        // suffix and the loop stops. A missing or malformed "to" list leaves the name empty, so
        // fillValues shows the user's own name.
        try {
          JSONArray array = obj.getJSONArray("to");
          if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
              JSONObject itemObj = array.getJSONObject(i);
              if (array.length() != 1) {
                mailItem.otherName = itemObj.getString("name") + "...等";
                break;
              } else {
                mailItem.otherName = itemObj.getString("name");
              }
            }
          }
        } catch (Exception e) {
        }
        mailItems.add(mailItem);
      }

      // Only page 0 clears the adapter. Later pages append, and pageIndex then moves on by one.
      if (pageIndex == 0) {
        swipeAdapter.clear();
        listView.setRefreshTime(Utils.getTime());
      }
      listView.stopRefresh();
      listView.stopLoadMore();
      pageIndex++;
      swipeAdapter.addAll(mailItems);
      swipeAdapter.notifyDataSetChanged();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The indicators are stopped again after 500 ms even when the method returned early or
      // threw, so a pull never spins on.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          listView.stopRefresh();
          listView.stopLoadMore();
        }
      }, 500);
    }
  }
}
