/*
 * Drives the calculator screen under Robolectric through its keypad, wheels and text fields, and
 * checks the figures it shows. Each test starts from the same setup: a three-row price list is
 * saved before launch, and the wheel choices are reset on the fragment's static fields. The test
 * then keys in a weight or a price and reads the formatted results back. Because the fragment
 * recomputes after every press and drag, the expected figures depend on the order of the steps.
 */
package com.welvinia.RAPValueLite;

import static com.welvinia.RAPValueLite.AppTestSupport.click;
import static com.welvinia.RAPValueLite.AppTestSupport.drag;
import static com.welvinia.RAPValueLite.AppTestSupport.launch;
import static com.welvinia.RAPValueLite.AppTestSupport.savePref;
import static com.welvinia.RAPValueLite.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalcFragmentTest {

    /**
     * Root view of the fragment, which text() and key() use to find every field and button.
     */
    View calc;
    CalcFragment fragment;
    /**
     * Captured when the test object is made, before any test changes the default locale, so
     * restoreLocale can put it back.
     */
    Locale locale = Locale.getDefault();

    @Before
    public void startWithAPriceList() {
        // The wheel choices are static, so they would outlive the previous test's screen.
        CalcFragment.Shape = "Round";
        CalcFragment.Color = "D";
        CalcFragment.Clarity = "IF";
        // The three rows are round D IF from 1.0 to 1.49 carats at 20,000, the same from 5.0 to
        // 5.99 at 30,000, and pear E VVS1 from 1.0 to 1.49 at 10,000; the list is saved before
        // launch so it is already in place when the screen opens.
        savePref("PriceList", "["
                + "{\"shape\":\"round\",\"color\":\"d\",\"clarity\":\"if\",\"low_size\":1.0,\"high_size\":1.49,\"caratprice\":20000},"
                + "{\"shape\":\"round\",\"color\":\"d\",\"clarity\":\"if\",\"low_size\":5.0,\"high_size\":5.99,\"caratprice\":30000},"
                + "{\"shape\":\"pear\",\"color\":\"e\",\"clarity\":\"vvs1\",\"low_size\":1.0,\"high_size\":1.49,\"caratprice\":10000}]");
        MainActivity activity = launch();
        // The calculator is found by the tag MyFrag, and the cast fails if another kind of
        // fragment holds that tag.
        fragment = (CalcFragment) activity.getSupportFragmentManager().findFragmentByTag("MyFrag");
        calc = fragment.getView();
    }

    @After
    public void restoreLocale() {
        // Runs after every test, so the German locale set in keyedPriceBecomesTheDiscount does not
        // leak into later tests.
        Locale.setDefault(locale);
    }

    String text(int id) {
        return ((TextView) calc.findViewById(id)).getText().toString();
    }

    /**
     * Presses the buttons in the order given, one click per id, so a repeated id is pressed again.
     */
    void key(int... ids) {
        for (int id : ids) {
            click(calc, id);
        }
    }

    @Test
    public void valuesAStoneFromTheWheelsAndKeypad() {
        // One step on each wheel moves away from the Round, D, IF reset to a choice whose
        // one-carat row lists 10,000, which matches the pear E VVS1 row.
        drag(calc, R.id.shapewheel, 1);
        drag(calc, R.id.colorwheel, 1);
        drag(calc, R.id.claritywheel, 1);
        key(R.id.btn_1);
        assertEquals("10,000", text(R.id.ListingTextField));
        // The price of 7,000 and the discount of 3,000 add up to the 10,000 listing, and at one
        // carat the value equals the price.
        assertEquals("7,000", text(R.id.PriceTextField));
        assertEquals("7,000", text(R.id.DiscValTextField));
        assertEquals("3,000", text(R.id.DiscTextField));

        drag(calc, R.id.less1wheel, 2);
        drag(calc, R.id.less2wheel, 1);
        assertEquals("140", text(R.id.Less1TextField));
        assertEquals("69", text(R.id.Less2TextField));
        // The net of 6,791 is 7,000 less 140 and less 69.
        assertEquals("6,791", text(R.id.NetValTextField));

        // Tapping X1 turns it into X0.5. One more step of the first wheel then gives 175, and the
        // net drops by 34 to 6,757, so the second less has fallen from 69 to 68.
        key(R.id.btn_Less1_X1);
        assertEquals("X0.5", text(R.id.btn_Less1_X1));
        drag(calc, R.id.less1wheel, 1);
        assertEquals("175", text(R.id.Less1TextField));
        assertEquals("6,757", text(R.id.NetValTextField));
    }

    @Test
    public void keyedPriceBecomesTheDiscount() {
        // A decimal comma in the device's locale must not break the rounding of the discount.
        Locale.setDefault(Locale.GERMANY);
        // One carat of round D IF lists at 20,000, and touching the price field makes the keypad
        // type into the price instead of the weight.
        key(R.id.btn_1);
        touch(calc.findViewById(R.id.PriceTextField));
        key(R.id.btn_7, R.id.btn_5, R.id.btn_0, R.id.btn_0);

        WheelPicker discount = calc.findViewById(R.id.discwheel);
        // 7,500 is 37.5% of the 20,000 listing, so the wheel is set to -62.5%, and the discount
        // field shows 20,000 less 7,500, which is 12,500.
        assertEquals("-62.5%", fragment.discdata.get(discount.getCurrentItemPosition()));
        // The keyed price stays as typed, without the grouping comma that the other fields get.
        assertEquals("7500", text(R.id.PriceTextField));
        assertEquals("7,500", text(R.id.DiscValTextField));
        assertEquals("12,500", text(R.id.DiscTextField));
        assertEquals("7,500", text(R.id.NetValTextField));

        // Pressing the discount multiplier after a keyed price leaves both the wheel and the net
        // where they were.
        key(R.id.btn_Disc_X1);
        assertEquals("-62.5%", fragment.discdata.get(discount.getCurrentItemPosition()));
        assertEquals("7,500", text(R.id.NetValTextField));

        touch(calc.findViewById(R.id.PriceTextField));
        // Ten nines leave only nine in the field, so the keyed price is capped at nine digits.
        for (int i = 0; i < 10; i++) {
            key(R.id.btn_9);
        }
        assertEquals("999999999", text(R.id.PriceTextField));
    }

    @Test
    public void recutComparesWithPlanA() {
        // Recut, pressed after one carat, opens the recut panel, keeps the one-carat value of
        // 14,000 as Plan A, and empties the carats field for the recut weight.
        key(R.id.btn_1, R.id.btn_Recut);
        assertEquals(View.VISIBLE, calc.findViewById(R.id.RecutLayout).getVisibility());
        assertEquals("14,000", text(R.id.PlanAValue));
        assertEquals("", text(R.id.CaratsTextField));

        key(R.id.btn_1);
        TextView diff = calc.findViewById(R.id.DiffValue);
        // When the recut value equals Plan A, the difference is 0 and is shown in red.
        assertEquals("0", diff.getText().toString());
        assertEquals(Color.parseColor("#C62828"), diff.getCurrentTextColor());

        // Ten steps of the discount wheel move the recut value 2,000 away from Plan A, and the
        // difference turns blue.
        drag(calc, R.id.discwheel, 10);
        assertEquals("2,000", diff.getText().toString());
        assertEquals(Color.parseColor("#1565C0"), diff.getCurrentTextColor());
        assertEquals("-30.00", text(R.id.CostValue));
    }

    @Test
    public void caratKeypadRules() {
        // After 1.25, a third decimal digit starts a new weight, so the field holds just 3.
        key(R.id.btn_1, R.id.btn_point, R.id.btn_2, R.id.btn_5, R.id.btn_3);
        assertEquals("3", text(R.id.CaratsTextField));
        // A second point is ignored, which gives 3.5.
        key(R.id.btn_point, R.id.btn_point, R.id.btn_5);
        assertEquals("3.5", text(R.id.CaratsTextField));
        // Three backspaces empty 3.5, and a third nine is refused, so whole carats take at most
        // two digits.
        key(R.id.btn_back, R.id.btn_back, R.id.btn_back, R.id.btn_9, R.id.btn_9, R.id.btn_9);
        assertEquals("99", text(R.id.CaratsTextField));
        key(R.id.btn_back);
        assertEquals("9", text(R.id.CaratsTextField));

        // Clear empties both the weight and the listing and puts the discount wheel back at
        // position 69.
        key(R.id.btn_clear);
        assertEquals("", text(R.id.CaratsTextField));
        assertEquals("", text(R.id.ListingTextField));
        assertEquals(69, ((WheelPicker) calc.findViewById(R.id.discwheel)).getCurrentItemPosition());
    }

    @Test
    public void weightsOverFiveCaratsUseTheFiveCaratRow() {
        // Six carats is past the 5.99 top of the 5.0 row, yet the stone still takes that row's
        // 30,000. The price of 21,000 is 70% of that, and the value is 21,000 × 6 = 126,000.
        key(R.id.btn_6);
        assertEquals("30,000", text(R.id.ListingTextField));
        assertEquals("21,000", text(R.id.PriceTextField));
        assertEquals("126,000", text(R.id.DiscValTextField));
    }

    @Test
    public void weightWithNoRowKeepsTheEarlierListing() {
        // 1.5 falls between the 1.49 top of the one-carat row and the start of the 5.0 row, so no
        // row matches. The listing and value therefore stay at those of the earlier single carat:
        // 20,000, and 14,000 × 1.
        key(R.id.btn_1, R.id.btn_point, R.id.btn_5);
        assertEquals("1.5", text(R.id.CaratsTextField));
        assertEquals("20,000", text(R.id.ListingTextField));
        assertEquals("14,000", text(R.id.DiscValTextField));
    }
}
