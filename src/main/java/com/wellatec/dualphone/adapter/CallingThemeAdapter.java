/*
 * Shows calling themes as RecyclerView rows with a thumbnail, a name, a badge and an icon that
 * shows whether the full theme image is present on disk. SettingsDBAdapter provides the id of the
 * current theme (-1 for none) and a per-theme count, and these decide what the badge shows. A
 * thumbnail is loaded from CThemeDetailActivity.PATH_DIR when the file exists there. Otherwise it
 * is shown from LINKTHEME through Glide while ADownloadImage saves a local copy, so later binds
 * take the local path. Tapping a row passes the theme to the context, which must implement
 * IChooseCallingTheme.
 */
package com.wellatec.dualphone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wellatec.dualphone.R;
import com.wellatec.dualphone.database.SettingsDBAdapter;
import com.wellatec.dualphone.model.CallingTheme;
import com.wellatec.dualphone.model.MyFile;
import com.wellatec.dualphone.screen.CThemeDetailActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class CallingThemeAdapter extends RecyclerView.Adapter<CallingThemeAdapter.ViewHolder> {

    /**
     * Server base URL, taken from the "themeServer" system property or the default, with
     * "/Android/" appended. Remote files are addressed as LINKTHEME plus the theme's file name.
     */
    public static final String LINKTHEME = System.getProperty("themeServer", "https://themes.example") + "/Android/";
    private Context context;
    private int layout;
    private List<CallingTheme> list;
    /**
     * Source of the current theme id and the per-theme counts shown on the badge.
     */
    private SettingsDBAdapter setDB;

    public CallingThemeAdapter(Context context, int layout, List<CallingTheme> list) {
        this.context = context;
        this.layout = layout;
        this.list = list;
        setDB =  new SettingsDBAdapter(context);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvCount;
        ImageView imgDownload, imgTheme, imgIcon;
        RelativeLayout rlCheck;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // rlCheck is the badge container that holds tvCount and imgIcon.
            rlCheck = itemView.findViewById(R.id.rl_check);
            tvName = itemView.findViewById(R.id.tv_name);
            tvCount = itemView.findViewById(R.id.tv_count);
            imgDownload = itemView.findViewById(R.id.img_download);
            imgTheme = itemView.findViewById(R.id.img_theme);
            imgIcon = itemView.findViewById(R.id.img_icon);
        }

    }

    public List<CallingTheme> getList() {
        return list;
    }

    public void setList(List<CallingTheme> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CallingTheme theme = list.get(position);

        // Read once for each bind. A value of -1 means no theme is selected.
        int idCurrent = setDB.getCallingTheme();

        // With no current theme, the badge is hidden on every row, whatever the per-theme counts
        // are.
        if (idCurrent == -1) {
            holder.rlCheck.setVisibility(View.GONE);
        } else {
            // The current theme's badge reads "All" with the icon hidden, larger text and right
            // padding. Every branch sets visibility, text, size and padding in full, because
            // recycled holders keep the last row's values.
            if (idCurrent == theme.getId()) {
                holder.rlCheck.setVisibility(View.VISIBLE);
                holder.imgIcon.setVisibility(View.GONE);
                holder.tvCount.setText("All");
                holder.tvCount.setTextSize(16);
                holder.tvCount.setPadding(0, 0, 8,0);
            } else {
                // A non-current theme shows the value of getCountListCTheme for its id. For
                // example, 3 shows "3" at size 10 with the icon visible, and 0 hides the badge.
                int count = setDB.getCountListCTheme(theme.getId());
                if (count == 0) {
                    holder.rlCheck.setVisibility(View.GONE);
                } else {
                    holder.rlCheck.setVisibility(View.VISIBLE);
                    holder.imgIcon.setVisibility(View.VISIBLE);
                    holder.tvCount.setText(count + "");
                    holder.tvCount.setTextSize(10);
                    holder.tvCount.setPadding(0,0,0,0);
                }
            }
        }

        holder.tvName.setText(theme.getName());


        // The local path is PATH_DIR plus a separator plus the thumbnail file name, and the same
        // path is passed to Glide.
        if (MyFile.isExist(CThemeDetailActivity.PATH_DIR + File.separator + theme.getThumb())) {
            try {
                Glide.with(context).load(CThemeDetailActivity.PATH_DIR + File.separator + theme.getThumb()).apply(new RequestOptions().placeholder(R.drawable.bg_transparent).error(R.drawable.bg_transparent).override(216, 384)).into(holder.imgTheme);
            } catch (Exception e) {
                // If building the local Glide request throws, the thumbnail is loaded from the
                // server instead.
                Log.e("MYAPPTEST: ", "Error when load item calling theme: " + e.toString());
                Glide.with(context).load(LINKTHEME + theme.getThumb()).apply(new RequestOptions().placeholder(R.drawable.bg_transparent).error(R.drawable.bg_transparent).override(216, 384)).into(holder.imgTheme);
            }

        } else {

            // The thumbnail is saved in the background so that later binds find it locally.
            // Meanwhile, Glide shows the same file straight from the server, because the download
            // gives no callback to this row.
            new ADownloadImage().execute(theme.getThumb());
            // The placeholder and error drawables are both transparent, and override limits the
            // decoded size to 216 by 384 pixels.
            Glide.with(context).load(LINKTHEME + theme.getThumb()).apply(new RequestOptions().placeholder(R.drawable.bg_transparent).error(R.drawable.bg_transparent).override(216, 384)).into(holder.imgTheme);

        }
        // The download icon depends on the theme's full image (getImage), not on the thumbnail
        // that was just checked.
        if (MyFile.isExist(CThemeDetailActivity.PATH_DIR + File.separator + theme.getImage())) {
            holder.imgDownload.setImageResource(R.drawable.ic_downloaded);
        } else {
            holder.imgDownload.setImageResource(R.drawable.ic_download);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IChooseCallingTheme)context).chooseCallingTheme(theme);
            }
        });
    }

    // Downloads a theme thumbnail and stores it in the local theme directory
    class ADownloadImage extends AsyncTask<String, Void, Void> {

        /**
         * strings[0] is the thumbnail file name. It is used both to build the URL and as the name
         * of the stored file.
         */
        @Override
        protected Void doInBackground(String... strings) {
            try {
                URL url = new URL(LINKTHEME + strings[0]);
                URLConnection connection = url.openConnection();
                // try-with-resources closes the connection's input stream once the bitmap is
                // decoded and handed to MyFile.
                try (InputStream input = connection.getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    new MyFile(CThemeDetailActivity.PATH_DIR).storeImageBitmap(bitmap, strings[0]);
                    Log.e("Donwload: ", strings[0]);
                }
            } catch (MalformedURLException e) {
                // Any exception ends the task without being rethrown, and only the first two kinds
                // are printed. If nothing was stored, the next bind finds no local file and starts
                // another download.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e){
            }

            // There is no onPostExecute, so the list is not refreshed when the download finishes.
            // The local file is only used on the next bind.
            return null;
        }


    }

    @Override
    public int getItemCount() {
        // The row count follows the list last set through the constructor or setList.
        return list.size();
    }
}
