/*
 * Holds a single ImageView created in onCreateView and redraws it from a file path on each loadImg
 * call. loadImg needs that view, so it can only be called after onCreateView.
 */
package bririrel.blogspot.com.smdcode;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Показ картинки (цоколевка или корпус) рядом с таблицей.
 */
public class ViewerFragment extends Fragment {
    private ImageView mImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mImage = new ImageView(getActivity());
        return mImage;
    }

    //нет файла - нет картинки
    public void loadImg(String path) {
        // An undecodable path yields a null bitmap, which clears whatever image was shown before.
        mImage.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
