/*
 * Drives the stone search screen and the inventory and detail screens it leads to. Searches go
 * through the ReplacementServer, whose reply is stored in the DisplayData preference; the
 * inventory reads that preference, so inventory tests save a chosen subset of the server's
 * stones.json there and launch the screen directly. Ticking rows sums their weight, value and
 * discount, and the share and inquiry buttons attach a CSV of the ticked stones through a content
 * URI.
 */
package com.welvinia.RAPValueLite;

import static com.welvinia.RAPValueLite.AppTestSupport.click;
import static com.welvinia.RAPValueLite.AppTestSupport.idle;
import static com.welvinia.RAPValueLite.AppTestSupport.launch;
import static com.welvinia.RAPValueLite.AppTestSupport.open;
import static com.welvinia.RAPValueLite.AppTestSupport.pref;
import static com.welvinia.RAPValueLite.AppTestSupport.savePref;
import static com.welvinia.RAPValueLite.AppTestSupport.useServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoneSearchTest {

    /**
     * Every checkbox group on the search screen, used to check that Reset unticks them all.
     */
    static final int[] GROUPS = {R.id.rgShape, R.id.rgColor, R.id.rgClaity, R.id.rgCut, R.id.rgPol, R.id.rgSym,
            R.id.rgFlour, R.id.rgLab, R.id.rgLocation};

    @Before
    public void startServer() throws Exception {
        useServer();
    }

    /**
     * Each matching box is clicked once, so a box ticked before would be unticked.
     */
    static void tick(View search, int groupId, String... labels) {
        ViewGroup group = search.findViewById(groupId);
        for (int i = 0; i < group.getChildCount(); i++) {
            CheckBox box = (CheckBox) group.getChildAt(i);
            if (Arrays.asList(labels).contains(box.getText().toString())) {
                box.performClick();
            }
        }
    }

    /**
     * Packet numbers joined by spaces, in reply order, for comparing whole result lists.
     */
    static String packets(JSONArray stones) throws Exception {
        StringBuilder packets = new StringBuilder();
        for (int i = 0; i < stones.length(); i++) {
            packets.append(stones.getJSONObject(i).getString("PACKET_NO")).append(' ');
        }
        return packets.toString().trim();
    }

    /** Opens the inventory on the replacement server's stones with these packet numbers. */
    static InventoryActivity inventory(String... packets) throws Exception {
        // Reads the same stone file the server answers from, so the rows shown match real search
        // replies.
        JSONArray all = new JSONArray(new String(StoneSearchTest.class.getResourceAsStream("/stubserver/stones.json").readAllBytes()));
        JSONArray shown = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (Arrays.asList(packets).contains(all.getJSONObject(i).getString("PACKET_NO"))) {
                shown.put(all.getJSONObject(i));
            }
        }
        // The inventory takes its rows from this preference when it is created, so it must be
        // saved first.
        savePref("DisplayData", shown.toString());
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        idle();
        return inventory;
    }

    /**
     * Only rows laid out on screen have child views, so positions index the visible list.
     */
    static View row(InventoryActivity inventory, int position) {
        return ((ListView) inventory.findViewById(R.id.Inventorylist)).getChildAt(position);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the first child of the layout root, which both screens must treat as back.
     */
    static void back(Activity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
    }

    @Test
    public void searchOpensInventoryWithTheMatchingStones() throws Exception {
        MainActivity activity = launch();
        View search = open(activity, R.id.nav_stone_search);
        // Within a group, ticked labels widen the match; across groups they narrow it, together
        // with the 0.9–1.5 carat range.
        tick(search, R.id.rgShape, "Round", "Pear");
        tick(search, R.id.rgColor, "D", "E");
        tick(search, R.id.rgCut, "Excellent", "Very Good");
        ((EditText) search.findViewById(R.id.txtStoneSearchFromCts)).setText("0.9");
        ((EditText) search.findViewById(R.id.txtStoneSearchToCts)).setText("1.5");
        click(search, R.id.btn_StoneSearch_Search);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InventoryActivity.class.getName(), started.getComponent().getClassName());
        // The reply is stored before the inventory starts, so the preference already holds the
        // three stones.
        assertEquals("P10001 P10002 P10003", packets(new JSONArray(pref("DisplayData"))));
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class, started).setup().get();
        assertEquals(3, ((ListView) inventory.findViewById(R.id.Inventorylist)).getAdapter().getCount());
    }

    @Test
    public void otherShapesNoMatchAndReset() throws Exception {
        MainActivity activity = launch();
        View search = open(activity, R.id.nav_stone_search);
        // Other covers shapes not offered as their own box; only P10006 has one with strong
        // fluorescence.
        tick(search, R.id.rgShape, "Other");
        tick(search, R.id.rgFlour, "Strong");
        click(search, R.id.btn_StoneSearch_Search);
        assertEquals("P10006", packets(new JSONArray(pref("DisplayData"))));

        // Earlier starts are cleared, so the null below shows that an empty reply opens nothing.
        shadowOf(activity).clearNextStartedActivities();
        tick(search, R.id.rgLab, "IGI");
        click(search, R.id.btn_StoneSearch_Search);
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(search, R.id.btn_StoneSerch_Reset);
        for (int groupId : GROUPS) {
            ViewGroup group = search.findViewById(groupId);
            for (int i = 0; i < group.getChildCount(); i++) {
                assertFalse(((CheckBox) group.getChildAt(i)).isChecked());
            }
        }
        // With nothing ticked, no filter applies and all eight stones return.
        click(search, R.id.btn_StoneSearch_Search);
        assertEquals(8, new JSONArray(pref("DisplayData")).length());
    }

    @Test
    public void tickedStonesAreTotalledAndShared() throws Exception {
        InventoryActivity inventory = inventory("P10001", "P10002", "P10003");
        ((CheckBox) row(inventory, 0).findViewById(R.id.stoneDataCheckbox)).performClick();
        // Clicking the row ticks it just as its checkbox does.
        row(inventory, 1).performClick();
        assertEquals("2", text(inventory, R.id.tvInvTotalPcs));
        assertEquals("2.21", text(inventory, R.id.tvInvTotalCts));
        // 27,190 is the net values 14,140 and 13,050 added; with weights 1.01 and 1.20 their rap
        // totals are 20,200 and 17,400, or 37,600, and 1 − 27,190 / 37,600 gives -27.69%.
        assertEquals("$27,190", text(inventory, R.id.tvInvTotalAmt));
        assertEquals("-27.69%", text(inventory, R.id.tvInvAvgDisc));

        // Granting storage first lets Share write the file without asking.
        shadowOf(inventory.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        click(inventory.getWindow().getDecorView(), R.id.btn_Inventory_Share);
        Intent chooser = shadowOf(inventory).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream comes from the app's own authority, not a raw file path.
        assertEquals("com.welvinia.RAPValueLite.auth", stream.getAuthority());

        File csv = new File(Environment.getExternalStorageDirectory(), stream.getLastPathSegment());
        List<String> lines = Files.readAllLines(csv.toPath());
        // A header, one line per ticked stone and a closing totals line.
        assertEquals(4, lines.size());
        assertTrue(lines.get(0).startsWith("\"SrNo\",\"Report No\",\"Packet No\""));
        assertTrue(lines.get(1).startsWith("\"1\",\"22100010417\",\"P10001\",\"Mumbai\",\"A\",\"ROUND\""));
        assertTrue(lines.get(1).contains("\"$20000\",\"-30.0%\",\"$14000\",\"$14140.0\""));
        assertTrue(lines.get(2).contains("\"Feather\""));
        // The totals line leaves the first two columns blank and carries the count, average
        // discount and amount.
        assertTrue(lines.get(3).startsWith("\"\",\"\",\"2\""));
        assertTrue(lines.get(3).contains("\"-27.69%\",\"\",\"$27,190\""));

        // The inquiry mail is addressed to the vendor and attaches the same file as Share.
        click(inventory.getWindow().getDecorView(), R.id.btn_Inventory_Inquiry);
        Intent inquiry = (Intent) shadowOf(inventory).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("inquiry@vendor.example", inquiry.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(stream, inquiry.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareNeedsTickedStonesAndTheStoragePermission() throws Exception {
        InventoryActivity inventory = inventory("P10001");
        // With nothing ticked, Share stops with a toast before asking for storage.
        click(inventory.getWindow().getDecorView(), R.id.btn_Inventory_Share);
        assertEquals("Please Select Stones First", ShadowToast.getTextOfLatestToast());

        row(inventory, 0).performClick();
        click(inventory.getWindow().getDecorView(), R.id.btn_Inventory_Share);
        String[] asked = shadowOf(inventory).getLastRequestedPermission().requestedPermissions;
        // Cleared after the request, so only something the denied result starts would count.
        shadowOf(inventory).clearNextStartedActivities();
        inventory.onRequestPermissionsResult(InventoryActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please grant permission.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(inventory).getNextStartedActivity());
    }

    @Test
    public void totalsShowZeroWhenATickedStoneHasNoNetValue() throws Exception {
        // P10007 has no net value; weights still sum to 4.02, but amount and discount fall back to
        // zero.
        InventoryActivity inventory = inventory("P10001", "P10007");
        row(inventory, 0).performClick();
        row(inventory, 1).performClick();
        assertEquals("4.02", text(inventory, R.id.tvInvTotalCts));
        assertEquals("$0", text(inventory, R.id.tvInvTotalAmt));
        assertEquals("0%", text(inventory, R.id.tvInvAvgDisc));
    }

    @Test
    public void detailShowsTheStoneAndBackCloses() throws Exception {
        InventoryActivity inventory = inventory("P10002");
        // The row's detail button opens the detail screen; the row itself only ticks.
        row(inventory, 0).findViewById(R.id.stoneDetailButton).performClick();
        Intent started = shadowOf(inventory).getNextStartedActivity();
        DetailStoneActivity detail = Robolectric.buildActivity(DetailStoneActivity.class, started).setup().get();

        assertEquals("22100020417", text(detail, R.id.StoneDetailReportNo));
        assertEquals("P10002", text(detail, R.id.tvStoneDetailPacketNo));
        assertEquals("$14,500", text(detail, R.id.tvStoneDetailRap));
        assertEquals("-25.0%", text(detail, R.id.tvStoneDetailDisc));
        assertEquals("$13,050", text(detail, R.id.tvStoneDetailNetValue));
        // The stock status and inclusions are shown as text, as the CSV carries them.
        assertEquals("On Hold", text(detail, R.id.tvStoneDetailAvailability));
        assertEquals("Feather", text(detail, R.id.tvStoneDetailKeyToSymbol));
        assertEquals("IMG", text(detail, R.id.tvStoneDetailImage));

        // Back finishes the detail first, then the inventory, each only closing itself.
        back(detail);
        assertTrue(detail.isFinishing());
        back(inventory);
        assertTrue(inventory.isFinishing());
    }
}
