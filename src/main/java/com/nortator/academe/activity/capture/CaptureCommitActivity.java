/*
 * Shows a three-column grid of page images plus a trailing "add" tile. The pages come either from
 * a JSON list of paths in the intent or from rendering each page of a PDF to PNG files on a
 * background task. Tapping an image opens a gallery dialog that can delete the page or send it to
 * DocumentActivity, and the edited path returns on request code position + 5 and replaces that
 * slot. Tapping the add tile starts the capture screen, whose result is routed onward and finally
 * appended. The adapter's path list is the shared state that every dialog, result and upload reads
 * or changes. Confirming picks an upload model from JSON stored in preferences, saves the paths
 * there and returns the model's name and code to the caller.
 */
package com.nortator.academe.activity.capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.artifex.mupdfdemo.MuPDFCore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nortator.academe.R;
import com.nortator.academe.achievement.DefaultConfirmDialog;
import com.nortator.academe.achievement.DefaultPromptDialog;
import com.nortator.academe.achievement.GalleryDialog;
import com.nortator.academe.achievement.ModelTypeDialog;
import com.nortator.academe.achievement.ProcessingDialog;
import com.nortator.academe.activity.document.DocumentActivity;
import com.nortator.academe.activity.rectify.RectifyImageActivity;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.activity.BaseActivity;
import com.nortator.base.adapter.ItemClickListener;
import com.nortator.base.fragment.ResultCallback;
import com.nortator.base.fragment.ResultHandler;
import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.PreferenceHelper;
import com.nortator.base.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CaptureCommitActivity extends BaseActivity
        implements View.OnClickListener,
        ItemClickListener<ModelTypeDialog.ModelType> {
    /**
     * Owns the page path list; the gallery dialog handler and onActivityResult change that list
     * directly through getPaths and replacePath.
     */
    private CommitAdapter adapter;
    /**
     * The gallery dialog last opened for an image; onActivityResult uses it to swap in the edited
     * photo, and it is set to null when the dialog answers with anything but edit or delete.
     */
    private GalleryDialog actionDialog;
    /**
     * Built from preferences on the first upload and reused by every later upload.
     */
    private ModelTypeDialog modelPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_commit);
        findViewById(R.id.base_ensure).setOnClickListener(this);
        findViewById(R.id.base_cancel).setOnClickListener(this);
        findViewById(R.id.base_right).setOnClickListener(this);
        adapter = new CommitAdapter(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.base_recycle);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        // When this extra holds a PDF path, the pages come from the document and the PATH extra is
        // not read.
        String documentPath = getIntent().getStringExtra("extra.nortator.Academe.Document.MODE");
        if (!TextUtils.isEmpty(documentPath)) {
            try {
                // Any exception while opening the file shows an error toast and closes the screen.
                MuPDFCore muPDFCore = new MuPDFCore(documentPath);
                openDocument(muPDFCore, documentPath);
            } catch (Exception exception) {
                exception.printStackTrace();
                showToast(R.string.parsing_document_open_file_error);
                finish();
            }
        } else {
            // The PATH extra is a JSON array of file paths; a null or empty result shows an error
            // and closes the screen.
            List<String> paths = JSON.parseArray(getIntent().getStringExtra("extra.nortator.Academe.PATH"), String.class);
            if (paths == null || paths.isEmpty()) {
                showToast(R.string.speedy_capture_loading_error);
                finish();
            } else {
                adapter.addPaths(paths);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three buttons are matched by id; any other view is a grid tile, where image tiles
        // carry their path as a tag and the add tile has none.
        int vid = v.getId();
        if (R.id.base_ensure == vid) {
            upload();
        } else if (R.id.base_cancel == vid) {
            onBackPressed();
        } else if (R.id.base_right == vid) {
            // Only shows a "saved" toast, and only when at least one page exists; the paths are
            // not written anywhere here.
            if (!adapter.getPaths().isEmpty()) {
                showToast(R.string.speedy_capture_saved);
            }
        } else {
            String name = (String) v.getTag();
            if (name != null) {
                showActionDialog(name);
            } else {
                openCaptureFrame();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With no pages the screen closes at once; otherwise a confirmation with the page count in
        // its title and message closes it only on result -8.
        if (adapter.getPaths().isEmpty()) {
            finish();
        } else {
            DefaultConfirmDialog dialog = new DefaultConfirmDialog();
            String title = getString(R.string.speedy_capture_leave_confirm);
            dialog.setTitle(String.format(title, adapter.getPaths().size()));
            String message = getString(R.string.speedy_capture_leave_des);
            dialog.setMessage(String.format(message, adapter.getPaths().size()));
            dialog.setListener(new ResultCallback() {
                @Override
                public void onResult(int result) {
                    if (-8 == result) {
                        finish();
                    }
                }
            });
            showDialog(dialog);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 appends a finished page, and request 1 is the capture screen's result, which
        // is routed to a further editor. Any other code came from openPageEditor as position + 5,
        // so request 7 replaces the page at index 2. Cancelled results or results without data are
        // ignored.
        if (2 == requestCode && RESULT_OK == resultCode && data != null) {
            addPathFromIntent(data);
        } else if (1 == requestCode && RESULT_OK == resultCode && data != null) {
            routeEditResult(data);
        } else if (RESULT_OK == resultCode && data != null) {
            String name = data.getStringExtra("extra.nortator.Academe.PATH");
            actionDialog.replacePhoto(name, requestCode - 5);
            adapter.replacePath(name, requestCode - 5);
        }
    }

    /**
     * A wrong password releases the native document and closes the screen instead of asking again.
     */
    private void openWithPassword(MuPDFCore muPDFCore, String documentPath, String password) {
        if (muPDFCore.authenticatePassword(password)) {
            renderPdfPages(muPDFCore, documentPath);
        } else {
            muPDFCore.onDestroy();
            showToast(R.string.parsing_document_password_error);
            finish();
        }
    }

    private void openDocument(final MuPDFCore muPDFCore, final String documentPath) {
        // The prompt cannot be dismissed by back or outside taps; -8 tries the entered password,
        // and any other answer releases the document and closes the screen.
        if (muPDFCore.needsPassword()) {
            DefaultPromptDialog dialog = new DefaultPromptDialog();
            dialog.setListener(new ResultHandler<String>() {
                @Override
                public void handleResult(int result, String password) {
                    if (-8 == result) {
                        openWithPassword(muPDFCore, documentPath, password);
                    } else {
                        muPDFCore.onDestroy();
                        finish();
                    }
                }
            });
            dialog.setCancelable(false);
            showDialog(dialog);
        } else {
            renderPdfPages(muPDFCore, documentPath);
        }
    }

    private void renderPdfPages(final MuPDFCore muPDFCore, String documentPath) {
        String indexTemplate = getString(R.string.parsing_portable_document_index);
        // Every "0" character in the resource text is replaced by the page count, and the result
        // is then formatted with the adapter's item count. That count includes the add tile, so it
        // is 1 before any page is added.
        final String messageFormat = indexTemplate.replace("0", String.valueOf(muPDFCore.countPages()));
        final ProcessingDialog loadingDialog = new ProcessingDialog();
        loadingDialog.setMessage(String.format(messageFormat, adapter.getItemCount()));
        showDialog(loadingDialog);
        // The lower-cased file name with ".pdf" removed is the prefix for the page files:
        // "Notes.PDF" becomes "notes", and page 1 is stored as "notes(1)" with the png extension
        // under "temporary/notes".
        String name = new File(documentPath).getName().toLowerCase();
        new RenderPagesTask(muPDFCore) {
            @Override
            protected void onPostExecute(Object o) {
                finishRender((Boolean) o);
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                // AsyncTask calls this on the main thread once per published page path, so the
                // adapter can be changed here safely.
                addPage((String[]) values);
            }

            protected void addPage(String... values) {
                adapter.addPath(values[0]);
                loadingDialog.updateMessage(String.format(messageFormat, adapter.getItemCount()));
            }

            // The result is ignored and the dialog closes either way; renderPages always returns
            // true. The pages are files now, so the document is closed.
            protected void finishRender(Boolean success) {
                muPDFCore.onDestroy();
                dismissDialog();
            }
        }.execute(new String[]{name.replace(".pdf", "")});
    }

    private void loadModels(String config) {
        // The config is a JSON object whose "models" array gives one picker entry per element,
        // with upload_path as the code and mod_title as the shown name.
        JSONObject json = JSON.parseObject(config);
        JSONArray models = json.getJSONArray("models");
        List<ModelTypeDialog.ModelType> types = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            JSONObject model = models.getJSONObject(i);
            ModelTypeDialog.ModelType type = new ModelTypeDialog.ModelType();
            type.setCode(model.getString("upload_path"));
            type.setName(model.getString("mod_title"));
            types.add(type);
        }
        String title = getString(R.string.speedy_capture_model_type);
        modelPicker = new ModelTypeDialog();
        // The activity is the picker's callback, so the choice arrives in onItemClick.
        modelPicker.setCallback(this);
        modelPicker.setData(types, title);
    }

    /**
     * The first call needs a non-empty stored config and at least one page, and otherwise shows an
     * error toast; later calls show the cached picker directly.
     */
    private void upload() {
        if (modelPicker != null) { // 已经加载过一遍, 继续克用
            showDialog(modelPicker);
        } else {
            PreferenceHelper prefs = PreferenceHelper.getInstance();
            String config = prefs.getUtilsStringOrEmpty("speedy_capture_type");
            if (TextUtils.isEmpty(config) || adapter.getPaths().size() == 0) {
                showToast(R.string.speedy_capture_upload_error);
            } else {
                loadModels(config);
                showDialog(modelPicker);
            }
        }
    }

    @Override
    public void onItemClick(int result, ModelTypeDialog.ModelType item) {
        // Only -8 with a chosen model continues. The page paths are saved as JSON under
        // "speedy_capture_temporary", and the MODE and PATH extra keys are reused to carry the
        // model's name and code back to the caller.
        if (-8 == result && item != null) {
            String paths = JSON.toJSONString(adapter.getPaths());
            PreferenceHelper.getInstance().putUtilsString("speedy_capture_temporary", paths);
            Intent intent = new Intent();
            intent.putExtra("extra.nortator.Academe.Document.MODE", item.getName());
            intent.putExtra("extra.nortator.Academe.PATH", item.getCode());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 展示图片处理操作框;
     */
    private void showActionDialog(String name) {
        // The dialog receives the live path list and the tapped path. Result -8 opens the editor
        // for that position, and -9 deletes it.
        actionDialog = new GalleryDialog();
        actionDialog.showPhotos(adapter.getPaths(), name);
        actionDialog.setListener(new ResultHandler<Integer>() {
            @Override
            public void handleResult(int result, Integer position) {
                if (-8 == result) {
                    openPageEditor(position);
                } else if (-9 == result) {
                    // The cast to int makes List.remove drop by index; passing the Integer would
                    // call remove(Object) and look for an equal element instead.
                    adapter.getPaths().remove((int) position);
                    adapter.notifyItemRemoved(position);
                } else {
                    actionDialog = null;
                }
            }
        });
        showDialog(actionDialog);
    }

    private void openPageEditor(Integer position) {
        // The decoded bitmap is handed over through the BitmapCache singleton, not the intent.
        // Request code position + 5 keeps page results clear of codes 1 and 2 and encodes which
        // slot to replace.
        String path = adapter.getPaths().get(position);
        BitmapCache.getInstance().setBitmap(BitmapFactory.decodeFile(path));
        Intent intent = new Intent(CaptureCommitActivity.this, DocumentActivity.class);
        startActivityForResult(intent, position + 5);
    }

    private void addPathFromIntent(Intent data) {
        // An empty or missing path adds nothing.
        String path = data.getStringExtra("extra.nortator.Academe.PATH");
        if (!TextUtils.isEmpty(path)) {
            adapter.addPath(path);
        }
    }

    /**
     * 路由编辑结果跳转界面;
     */
    private void routeEditResult(Intent data) {
        // A missing mode counts as 1. Mode 2 goes back to DocumentActivity with scale and edge,
        // and any other mode goes to RectifyImageActivity with the path, scale and edge. Both
        // answer on request 2, which appends the result path.
        int mode = data.getIntExtra("extra.nortator.Academe.Document.MODE", 1);
        if (2 == mode) {
            Intent intent = new Intent(CaptureCommitActivity.this, DocumentActivity.class);
            intent.putExtra("extra.nortator.Academe.Document.SCALE",
                    data.getFloatExtra("extra.nortator.Academe.Document.SCALE", 0));
            intent.putExtra("extra.nortator.Academe.Document.EDGE",
                    data.getStringExtra("extra.nortator.Academe.Document.EDGE"));
            intent.putExtra("extra.nortator.Academe.Document.MODE", mode);
            startActivityForResult(intent, 2);
        } else {
            Intent intent = new Intent(CaptureCommitActivity.this, RectifyImageActivity.class);
            intent.putExtra("extra.nortator.Academe.PATH", data.getStringExtra("extra.nortator.Academe.PATH"));
            intent.putExtra("extra.nortator.Academe.Document.SCALE",
                    data.getFloatExtra("extra.nortator.Academe.Document.SCALE", 0));
            intent.putExtra("extra.nortator.Academe.Document.EDGE",
                    data.getStringExtra("extra.nortator.Academe.Document.EDGE"));
            intent.putExtra("extra.nortator.Academe.Document.MODE", mode);
            startActivityForResult(intent, 2);
        }
    }

    private void openCaptureFrame() {
        // Any earlier temporary capture file is deleted first. A null storage path or a failed
        // delete shows a storage error and no capture starts.
        String prevPath = StoragePaths.getFilePath("document_capture_temporary");
        if (prevPath == null) {
            showToast(R.string.storage_deny);
        } else {
            File prevFile = new File(prevPath);
            if (prevFile.exists() && !prevFile.delete()) {
                showToast(R.string.storage_deny);
            } else {
                Intent intent = new Intent(this, CaptureFrameActivity.class);
                // Mode 10 makes CaptureFrameActivity show RetakeFragment, and its result comes
                // back on request 1.
                intent.putExtra("extra.nortator.Academe.Document.MODE", 10);
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Both tile types use this holder, and the activity is the click listener for each image view.
     */
    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ImageViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.adapter_image);
            imageView.setOnClickListener(listener);
        }
    }

    /**
     * Shows the paths followed by one extra add tile. The view type is the layout resource id
     * itself, so inflateHolder can inflate it directly.
     */
    private static class CommitAdapter extends RecyclerView.Adapter {
        private List<String> paths = new ArrayList<>();
        private DisplayImageOptions displayOptions;
        private View.OnClickListener clickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImage((ImageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        CommitAdapter(View.OnClickListener clickListener) {
            // Thumbnails are cached in memory only, with a placeholder drawable shown while each
            // one loads.
            this.displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .showImageOnLoading(R.drawable.icon_image_default_large)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
            this.clickListener = clickListener;
        }

        void addPaths(List<String> paths) {
            this.paths.addAll(paths);
            notifyDataSetChanged();
        }

        /**
         * The position must be inside the list, or List.remove throws.
         */
        void replacePath(String path, int position) {
            paths.remove(position);
            paths.add(position, path);
            notifyItemChanged(position);
        }

        void addPath(String path) {
            // Appending at index size places the new page just before the add tile, which always
            // stays last.
            int position = this.paths.size();
            this.paths.add(position, path);
            notifyItemInserted(position);
        }

        /**
         * Returns the live list, not a copy; callers that change it must notify the adapter
         * themselves, as the delete handler does.
         */
        List<String> getPaths() {
            return this.paths;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 paths, positions 0 to 2 use the image layout and position 3 uses the add-tile
            // layout.
            return position < paths.size() ? R.layout.adapter_capture_commit_image :
                    R.layout.adapter_choose_image_item;
        }

        @Override
        public int getItemCount() {
            return paths.size() + 1;
        }

        public ImageViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            ImageViewHolder holder;
            if (R.layout.adapter_choose_image_item == viewType) {
                holder = new ImageViewHolder(view, clickListener);
                // Only the add tile gets the fixed add-picture icon; image tiles are filled in
                // bindImage.
                holder.imageView.setImageResource(R.drawable.takepictures_adjustthepicture_addpicture);
            } else {
                holder = new ImageViewHolder(view, clickListener);
            }
            return holder;
        }

        /**
         * 展示Gallery图片;
         */
        public void bindImage(ImageViewHolder holder, int position) {
            // The add tile is skipped. The tag set here is what onClick reads to tell an image
            // tile from the add tile.
            if (position < paths.size()) {
                holder.imageView.setTag(paths.get(position));
                String path = ImageDownloader.Scheme.FILE.wrap(paths.get(position));
                ImageViewAware aware = new ImageViewAware(holder.imageView);
                // Images are loaded from the file scheme and decoded for a 360 by 360 target to
                // keep thumbnails small.
                ImageSize size = new ImageSize(360, 360);
                ImageLoader.getInstance().displayImage(path, aware, displayOptions, size, null, null);
            }
        }
    }

    /**
     * Raw AsyncTask; index 0 of the String[] parameter is the file-name prefix used for every
     * page.
     */
    private static class RenderPagesTask extends AsyncTask {
        private MuPDFCore document;

        @Override
        protected Object doInBackground(Object[] params) {
            return renderPages((String[]) params);
        }

        RenderPagesTask(MuPDFCore document) {
            this.document = document;
        }

        protected Boolean renderPages(String... values) {
            // countPages is called on each pass. Pages whose PNG already exists are published
            // without being drawn again, so reopening the same document reuses the earlier files.
            for (int i = 0; i < document.countPages(); i++) {
                // With prefix "notes", page index 0 gives "notes(1)", so file numbers start at 1.
                String outName = String.format(Locale.getDefault(), "%s(%d)", values[0], i + 1);
                String fullPath = StoragePaths.buildFilePath("temporary/" + values[0], outName, "png");
                File file = new File(fullPath);
                if (file.exists()) {
                    publishProgress(new String[]{fullPath});
                } else {
                    PointF size = document.getPageSize(i);
                    // The bitmap uses the page size in pixels, with fractional sizes truncated,
                    // and is filled opaque black before MuPDF draws onto it.
                    Bitmap buffer = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
                    buffer.eraseColor(0xff000000);
                    MuPDFCore.Cookie cookie = document.new Cookie();
                    document.drawPage(buffer, i, (int) size.x, (int) size.y, 0, 0, (int) size.x, (int) size.y, cookie);
                    BitmapUtils.saveBitmap(buffer, fullPath);
                    // Each bitmap is recycled once saved, so only one page is held in memory at a
                    // time.
                    buffer.recycle();
                    publishProgress(new String[]{fullPath});
                }
            }
            // The result is true whatever happened to the individual pages.
            return true;
        }
    }
}
