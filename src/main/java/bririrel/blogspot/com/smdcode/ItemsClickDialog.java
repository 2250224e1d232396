/*
 * Shows one tapped row in full. The row arrives as a serialized Items extra, along with the
 * database path and the column flags. It is rendered through ItemsAdapter the same way the main
 * list draws it. Two GIF images are loaded from folders next to the database file, unless the
 * caller reports they are already on screen.
 */
package bririrel.blogspot.com.smdcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Collections;

/**
 * Просмотр выбранной строки: ее столбцы (как в таблице) и картинки, которых нет на главном экране.
 */
public class ItemsClickDialog extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.items_click_dialog);

        Intent intent = getIntent();
        Items items = (Items) intent.getSerializableExtra("items");
        String dbpath = intent.getStringExtra("db_path");

        //строка с теми же видимыми столбцами, что и в списке
        ItemsAdapter adapter = new ItemsAdapter(this, Collections.singletonList(items), dbpath,
                intent.getBooleanExtra("body_column", true), intent.getBooleanExtra("manufacturer_column", true),
                intent.getBooleanExtra("tsoklevka_column", true), intent.getBooleanExtra("parameters_column", true));
        adapter.setSelected(-1);
        LinearLayout layout = (LinearLayout) findViewById(R.id.items_layout);
        // Inserting at index 0 puts the row above the two image views already in items_layout.
        layout.addView(adapter.getView(0, null, layout), 0);

        // Images are looked up beside the database file: for db/parts.csv, Tsoklevka npn resolves
        // to db/Base/npn.gif and Body SOT-23 to db/Packages/SOT-23.gif.
        String workdir = new File(dbpath).getParent();
        // Both visibility extras default to false, so a caller that sends none gets both images
        // drawn here.
        setImage(R.id.tsoklevka_img, intent.getBooleanExtra("tsoklevka_visible", false),
                new File(workdir, "Base" + File.separator + items.Tsoklevka + ".gif"));
        setImage(R.id.body_img, intent.getBooleanExtra("body_visible", false),
                new File(workdir, "Packages" + File.separator + items.Body + ".gif"));
    }

    //картинка, уже показанная на главном экране, здесь скрыта
    private void setImage(int id, boolean shownInMain, File file) {
        ImageView image = (ImageView) findViewById(id);
        if (shownInMain)
            image.setVisibility(View.GONE);
        else
            image.setImageBitmap(BitmapFactory.decodeFile(file.toString()));
    }
}
