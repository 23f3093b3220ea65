/*
 * Drives the chat media screens under Robolectric and checks three things. A cropped avatar must
 * reach the user's icon record and the stored files. A favourite sticker must be added through the
 * image picker and removed through a long press. The smiley pages must hold forty distinct "/"
 * keys both before and after a rebuild. The two screen tests log in through TestSupport first,
 * build their input images with picture, and check the results against the maps kept in
 * ChatRoutes, FileRoutes and LoginRoutes.
 */
package cn.com.quarelor.ldbook.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.com.quarelor.ldbook.ChatEmojiMangeActivity;
import cn.com.quarelor.ldbook.ImageCropActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.OneImageSelectorActivity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.spbook.R;
import standin.ChatRoutes;
import standin.FileRoutes;
import standin.LoginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat media jobs: avatar crop and upload, favourite stickers. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    /**
     * Writes a 120 by 80 solid red PNG under the given name into the app's cache directory and
     * returns that file, so screens that take a path get a real, decodable image; reusing a name
     * overwrites the earlier file.
     */
    private static File picture(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(MyApp.getInstance().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closing before returning makes sure the whole PNG is on disk before a screen opens the
        // path.
        out.close();
        return file;
    }

    @Test
    public void croppedAvatarIsUploaded() throws Exception {
        // Logging in first makes LoginRoutes.UID the account whose icon the upload must change.
        TestSupport.login();
        Intent intent = new Intent(MyApp.getInstance(), ImageCropActivity.class);
        intent.putExtra("file", picture("avatar.png").getAbsolutePath());
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();

        // The upload runs in the background, so the result is polled for below rather than read at
        // once.
        crop.findViewById(R.id.button2).performClick();

        // Waits up to 10 seconds for an icon to be recorded under the logged-in user's id.
        assertTrue(TestSupport.waitFor(() -> ChatRoutes.ICONS.containsKey(LoginRoutes.UID), 10000));
        String icon = ChatRoutes.ICONS.get(LoginRoutes.UID);
        // The icon URL is the server base URL followed by "postdata/" and the stored file's key,
        // so stripping that prefix leaves the key that must be present in FILES.
        assertTrue(FileRoutes.FILES.containsKey(icon.replace(TestSupport.http.baseUrl() + "postdata/", "")));
        // The app's own account must carry the same icon URL, so the upload also updates the local
        // account.
        assertEquals(icon, MyApp.getInstance().getAccount().getIcon());
    }

    @Test
    public void favouriteStickersAreAddedAndDeleted() throws Exception {
        TestSupport.login();
        // The logged-in user has no stickers yet, so the grid starts with only one cell.
        ChatEmojiMangeActivity screen = Robolectric.buildActivity(ChatEmojiMangeActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount()); // the "add" cell

        // Position 0 is the add cell; clicking it starts the image picker for a result.
        grid.performItemClick(null, 0, 0);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(OneImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture("sticker.png").getAbsolutePath());
        // Handing back a one-path list under EXTRA_RESULT is what a single pick in the picker
        // returns.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ChatEmojiMangeActivity.EXTRA_RESULT, chosen));
        grid = (GridView) screen.findViewById(R.id.gridView);
        // Two cells: the add cell plus the newly added sticker.
        assertEquals(2, grid.getAdapter().getCount());

        // A long press on position 1, the new sticker, enables deleting, and textViewDel then
        // removes it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        screen.findViewById(R.id.textViewDel).performClick();

        grid = (GridView) screen.findViewById(R.id.gridView);
        // Only the add cell is left once the sticker is deleted.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void theSmileyPickerHoldsEverySmallSmiley() throws Exception {
        // the forty "/" smileys, as the picker first builds its pages and as it rebuilds them
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) {
                // The second pass rebuilds the smiley pages, so the count is checked both on the
                // first build and after a rebuild.
                cn.com.quarelor.ldbook.util.Smilies.updateImojiList();
            }
            // A set counts a key once even if it shows up on more than one page.
            java.util.Set<String> keys = new java.util.HashSet<>();
            for (int page = 0; page < cn.com.quarelor.ldbook.util.Smilies.getEmojisPages(); page++) {
                for (cn.com.quarelor.ldbook.model.Emoji emoji : cn.com.quarelor.ldbook.util.Smilies.getEmojis(page)) {
                    // Cells without a key, or with a key not starting with "/", are not counted.
                    if (emoji.key != null && emoji.key.startsWith("/")) {
                        keys.add(emoji.key);
                    }
                }
            }
            // Forty distinct "/" keys across all pages.
            assertEquals(40, keys.size());
        }
    }
}
