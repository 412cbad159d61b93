/*
 * Supplies gallery thumbnails for an array of image file paths. Each file is decoded at reduced
 * size and the bitmap is kept behind a soft reference keyed by its path, so the VM may reclaim it
 * under memory pressure and it is decoded again on next display. A null array gives an empty
 * gallery.
 */
package de.teldatix.android.eyeguidecf.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

public class ImageNotesGalleryAdapter extends BaseAdapter
{
    private String[] imageNotes;
    private final LinkedHashMap<String, SoftReference<Bitmap>> cache = new LinkedHashMap<String, SoftReference<Bitmap>>();
    private final BitmapFactory.Options bmpOptions = new BitmapFactory.Options();

    public ImageNotesGalleryAdapter(String[] imageNotes)
    {

        if (imageNotes != null)
        {
            this.imageNotes = imageNotes;
        } else
        {
            this.imageNotes = new String[0];
        }

        this.bmpOptions.inPurgeable = true;
        this.bmpOptions.inInputShareable = true;
        // Each side is decoded at a quarter of its size, so a 1600x1200 file becomes 400x300.
        this.bmpOptions.inSampleSize = 4;
    }

    public int getCount()
    {
        return imageNotes.length;
    }

    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView iView;

        if (convertView != null && convertView instanceof ImageView)
        {
            iView = (ImageView) convertView;
        } else
        {
            iView = new ImageView(parent.getContext());
        }

        // A cache hit needs both an entry and a bitmap that has not been cleared. If decodeFile
        // fails it returns null, which is stored as a soft reference to null, so that path is
        // decoded again the next time.
        if (this.cache.containsKey(this.imageNotes[position]) && this.cache.get(this.imageNotes[position]) != null && this.cache.get(this.imageNotes[position]).get() != null)
        {
            iView.setImageBitmap(this.cache.get(this.imageNotes[position]).get());
        } else
        {
            Bitmap bmp = BitmapFactory.decodeFile(this.imageNotes[position],
                    bmpOptions);
            this.cache.put(this.imageNotes[position], new SoftReference<Bitmap>(bmp));
            iView.setImageBitmap(bmp);
        }
        iView.setTag(this.imageNotes[position]);
        iView.setPadding(2, 0, 2, 0);
        // Fixed 150x100 pixel cells; FIT_XY stretches the bitmap to fill them regardless of aspect
        // ratio.
        iView.setLayoutParams(new Gallery.LayoutParams(150, 100));
        iView.setScaleType(ImageView.ScaleType.FIT_XY);
        return iView;
    }

}
