/*
 * Keeps the typed digits in order next to its two labels. show replaces them and makes the overlay
 * visible; clear empties them and makes it INVISIBLE. getOrderStr reads back the digits.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelor.R;

/** The corner overlay of channel-number entry: the digits typed and the channel they lead to. */
public class NumberSwitchChannelView extends LinearLayout {
    private final TextView number, name;
    private String order = "";

    public NumberSwitchChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_number_switch, this);
        number = findViewById(R.id.switch_number);
        name = findViewById(R.id.switch_name);
    }

    public String getOrderStr() {
        return order;
    }

    public void show(String number, String name) {
        // A null number is stored as "", so getOrderStr never returns null.
        order = number == null ? "" : number;
        this.number.setText(order);
        this.name.setText(name);
        setVisibility(VISIBLE);
    }

    public void clear() {
        order = "";
        number.setText("");
        name.setText("");
        setVisibility(INVISIBLE);
    }
}
