/*
 * Builds a vertical pager with one row per Zona and one page in each row. getFragment creates a
 * card titled with the zone's name and empty text. getBackgroundForRow decodes the zone's image
 * bytes and uses them as that row's background. Both read mData by position, so the list must hold
 * a Zona for every row up to getRowCount.
 */
package com.fennebex.oracarapp.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.CardFragment;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.view.Gravity;

import com.fennebex.utilidadesandroidwear.objetos.Zona;

import java.util.List;

public class ZonaGridPagerAdapter extends FragmentGridPagerAdapter {

    private Context mContext;
    private List<Zona> mData;

    private static final float MAXIMUM_CARD_EXPANSION_FACTOR = 3f;
    /**
     * Set to the row of the most recently built card, and -1 until getFragment first runs.
     */
    int position=-1;

    public  ZonaGridPagerAdapter(Context context, List<Zona> data, FragmentManager fm) {
        super(fm);
        mContext = context;
        mData = data;


    }


    // Obtain the UI fragment at the specified position
    @Override
    public Fragment getFragment(int row, int col) {
        position=row;


        CardFragment fragment = CardFragment.create(mData.get(row).getNombre(), "");
        fragment.setCardGravity(Gravity.BOTTOM);
        // Advanced settings (for expanding card when tapped) below provide
        // more immersive feedback but can be safely skipped.
        fragment.setExpansionEnabled(true);
        fragment.setExpansionDirection(CardFragment.EXPAND_DOWN);
        // Caps expansion at 3 times the screen size, the factor held in
        // MAXIMUM_CARD_EXPANSION_FACTOR.
        fragment.setExpansionFactor(MAXIMUM_CARD_EXPANSION_FACTOR);
        return fragment;


    }



    // Obtain the number of pages (vertical)
    @Override
    public int getRowCount() {
        return mData.size();
    }

    // Obtain the number of pages (horizontal)
    @Override
    public int getColumnCount(int row) {
        return 1;
    }

    @Override
    public Drawable getBackgroundForRow(int row) {

        // Decoded afresh on each call. Bytes that are not an image give a null bitmap.
        Bitmap bitmap = BitmapFactory.decodeByteArray(mData.get(row).getByteArray(), 0, mData.get(row).getByteArray().length);
        return new BitmapDrawable(mContext.getResources(), bitmap);

    }



}
