/*
 * Lets the user walk the file tree and pick one file whose name ends with the filter extra.
 * showDir rebuilds two parallel lists: the File objects in mFiles and their labels in the adapter.
 * A tapped position therefore indexes both. onListItemClick either descends into a folder by
 * calling showDir again, or returns the file's absolute path and finishes.
 */
package bririrel.blogspot.com.smdcode;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Выбор файла базы: папки и файлы, оканчивающиеся на FORMAT_FILTER. Выбранный файл возвращается
 * в RESULT_PATH.
 */
public class FileDialog extends ListActivity {
    /**
     * Suffix that every listed file must end with; it is read once in onCreate and applied to
     * every folder shown afterwards.
     */
    private String mFilter;
    /**
     * Kept index-aligned with the adapter labels: entry i is the File behind row i, which is why
     * showDir clears and refills both together.
     */
    private List<File> mFiles = new ArrayList<File>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFilter = getIntent().getStringExtra("FORMAT_FILTER");
        String startPath = getIntent().getStringExtra("START_PATH");
        // With no START_PATH the dialog opens at the external storage root.
        showDir(startPath != null ? new File(startPath) : Environment.getExternalStorageDirectory());
    }

    private void showDir(File dir) {
        setTitle(dir.getAbsolutePath());
        mFiles.clear();
        List<String> names = new ArrayList<String>();
        //переход в родительскую папку
        if (dir.getParentFile() != null) {
            mFiles.add(dir.getParentFile());
            names.add("../");
        }
        // listFiles returns null for a folder that can't be read; the listing then holds only the
        // "../" row.
        File[] list = dir.listFiles();
        if (list != null) {
            // Sorting before the two passes keeps folders and files each in order; e.g. a folder
            // holding sub, a.csv and b.txt with filter .csv lists ../, sub/, a.csv.
            Arrays.sort(list);
            //сначала папки, затем файлы по фильтру
            for (File f : list)
                if (f.isDirectory()) {
                    mFiles.add(f);
                    names.add(f.getName() + "/");
                }
            for (File f : list)
                if (f.isFile() && f.getName().endsWith(mFilter)) {
                    mFiles.add(f);
                    names.add(f.getName());
                }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position maps straight into mFiles because both lists were filled in the same order.
        File file = mFiles.get(position);
        if (file.isDirectory()) {
            showDir(file);
        } else {
            Intent intent = new Intent();
            intent.putExtra("RESULT_PATH", file.getAbsolutePath());
            // Leaving with Back instead reaches no setResult call, so the caller gets
            // RESULT_CANCELED with no intent.
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
