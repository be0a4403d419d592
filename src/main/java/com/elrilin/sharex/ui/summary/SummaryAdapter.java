/*
 * Turns the filtered messages from SummaryActivity into RecyclerView rows, with a row layout
 * chosen by message type. getItemViewType maps each XMessage type to a view-type constant, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder fills the holder
 * from the message's first FilePath, or, for contacts, from JSON in the message text. Every row
 * click is forwarded to the SummaryListener with the bound message. setMessages replaces the whole
 * list in place.
 */
package com.elrilin.sharex.ui.summary;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.elrilin.sharex.R;
import com.elrilin.sharex.module.FilePath;
import com.elrilin.sharex.ui.MainActivity;
import com.elrilin.sharex.ui.chat.models.XMessage;
import com.elrilin.sharex.ui.contact.model.ContactModel;
import com.elrilin.sharex.util.FileUtils;
import com.elrilin.sharex.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids shared by getItemViewType and onCreateViewHolder; both switches must use the
     * same values. Image and video both inflate item_summary.
     */
    private final int MESSAGE_TYPE_IMAGE = 0;
    private final int MESSAGE_TYPE_VIDEO = 1;
    private final int MESSAGE_TYPE_FILE = 2;
    private final int MESSAGE_TYPE_CONTACT = 3;
    private final int MESSAGE_TYPE_MUSIC = 4;

    /**
     * The constructor replaces this initial list with the caller's list object. clearAll and
     * setMessages then change that object in place.
     */
    List<XMessage> messages = new ArrayList<>();
    private Context context;

    SummaryListener listener;

    public SummaryAdapter(List<XMessage> messages, Context context, SummaryListener listener) {
        this.messages = messages;
        this.context = context;
        this.listener = listener;
    }

    public void clearAll() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's ArrayList do
     * not reach the rows.
     */
    public void setMessages(ArrayList<XMessage> msg) {
        messages.clear();
        messages.addAll(msg);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case MESSAGE_TYPE_IMAGE:
                view = inflater.inflate(R.layout.item_summary, parent, false);
                vh = new ImageViewHolder(view);
                break;
            case MESSAGE_TYPE_VIDEO:
                view = inflater.inflate(R.layout.item_summary, parent, false);
                vh = new VideoViewHolder(view);
                break;
            case MESSAGE_TYPE_FILE:
                view = inflater.inflate(R.layout.item_file, parent, false);
                vh = new FileViewHolder(view);
                break;
            case MESSAGE_TYPE_CONTACT:
                view = inflater.inflate(R.layout.item_contact, parent, false);
                vh = new ContactViewHolder(view);
                break;
            case MESSAGE_TYPE_MUSIC:
                view = inflater.inflate(R.layout.item_music, parent, false);
                vh = new MusicViewHolder(view);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        XMessage msg = messages.get(position);
        // Set on every bind, so a recycled view reports the message it currently shows, not the
        // one it was created for.
        holder.itemView.setOnClickListener(v -> listener.onItemClicked(msg));
        // Uses getItemViewType again, so the cast below matches the holder that onCreateViewHolder
        // built for this position.
        switch (getItemViewType(position)) {
            case MESSAGE_TYPE_IMAGE:
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

                // Images share the video layout, so the duration label is hidden here and made
                // visible again in the video case.
                imageViewHolder.tvDuration.setVisibility(View.GONE);
                String extensionImage = msg.getFilePaths().get(0).getExtension().replace(".", "");
                // Names longer than 35 characters become a prefix, "...", and the extension
                // without its dot. Example: a 40-character name with extension "jpg" keeps 30 - 3
                // = 27 characters, then "...jpg", giving 33 characters. The same rule is repeated
                // for video, file and music rows.
                if (msg.getFilePaths().get(0).getName().length() > 35) {
                    imageViewHolder.title.setText((msg.getFilePaths().get(0).getName().substring(0, 30 - extensionImage.length()) + "..." + extensionImage));
                } else {
                    imageViewHolder.title.setText(msg.getFilePaths().get(0).getName());
                }

                // Loads a bitmap thumbnail from the local file path, with both source and decoded
                // data cached on disk.
                Glide.with(imageViewHolder.itemView.getContext())
                        .asBitmap()
                        .load(Uri.fromFile(new File(msg.getFilePaths().get(0).getPath())))
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageViewHolder.thumb);

                imageViewHolder.tvtSize.setText(StringUtil.readableFileSize(msg.getFilePaths().get(0).length()));
                break;
            case MESSAGE_TYPE_VIDEO:
                VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                String extensionVideo = msg.getFilePaths().get(0).getExtension().replace(".", "");
                if (msg.getFilePaths().get(0).getName().length() > 35) {
                    videoViewHolder.title.setText((msg.getFilePaths().get(0).getName().substring(0, 30 - extensionVideo.length()) + "..." + extensionVideo));
                } else {
                    videoViewHolder.title.setText(msg.getFilePaths().get(0).getName());
                }

                videoViewHolder.tvDuration.setVisibility(View.VISIBLE);
                Glide.with(videoViewHolder.itemView.getContext())
                        .asBitmap()
                        .load(Uri.fromFile(new File(msg.getFilePaths().get(0).getPath())))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // Reads the duration through MainActivity's context rather than
                                // the holder's.
                                videoViewHolder.tvDuration.setText(FileUtils.getDuration(MainActivity.getContext(),msg.getFilePaths().get(0).getPath()));
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(videoViewHolder.thumb);
                videoViewHolder.tvtSize.setText(StringUtil.readableFileSize(msg.getFilePaths().get(0).length()));
                break;
            case MESSAGE_TYPE_FILE:
                FileViewHolder fileViewHolder = (FileViewHolder) holder;
                fileViewHolder.checkBox.setVisibility(View.GONE);
                fileViewHolder.tvExtension.setVisibility(View.VISIBLE);

                String extensionFile = msg.getFilePaths().get(0).getExtension().replace(".", "");

                if (msg.getFilePaths().get(0).getName().length() > 35) {
                    fileViewHolder.tvNameFile.setText((msg.getFilePaths().get(0).getName().substring(0, 30 - extensionFile.length()) + "..." + extensionFile));
                } else {
                    fileViewHolder.tvNameFile.setText(msg.getFilePaths().get(0).getName());
                }
                // Shows the extension when it has 1 to 4 characters and "file" otherwise. For
                // example, "docx" is shown, while "jpeg2" (5 characters) and "" both show "file".
                fileViewHolder.tvExtension.setText(extensionFile.length() > 4 || extensionFile.length() <= 0 ? "file" : extensionFile);
                fileViewHolder.imgThumb.setImageResource(R.drawable.icon_files);
                fileViewHolder.tvFileSize.setText(StringUtil.readableFileSize(msg.getFilePaths().get(0).length()));
                break;
            case MESSAGE_TYPE_CONTACT:
                ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
                contactViewHolder.checkBox.setVisibility(View.GONE);
                contactViewHolder.avatar_Contact.setImageResource(R.drawable.male2);
                Gson g = new Gson();
                // The contact is stored as JSON in the message text and parsed on every bind.
                ContactModel contact = g.fromJson(msg.getMessage(), ContactModel.class);
                contactViewHolder.textName.setText(contact.name);
                // The empty-string branch clears any number left on a recycled row.
                if (contact.numbers.size() > 0)
                    contactViewHolder.texNumber.setText(contact.numbers.get(0).number);
                else
                    contactViewHolder.texNumber.setText("");
                break;
            case MESSAGE_TYPE_MUSIC:
                MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
                musicViewHolder.checkBox.setVisibility(View.GONE);
                musicViewHolder.thumbMusic.setImageResource(R.drawable.ic_music);
                String extensionMusic = msg.getFilePaths().get(0).getExtension().replace(".", "");
                if (msg.getFilePaths().get(0).getName().length() > 35) {
                    musicViewHolder.tvTitle.setText((msg.getFilePaths().get(0).getName().substring(0, 30 - extensionMusic.length()) + "..." + extensionMusic));
                } else {
                    musicViewHolder.tvTitle.setText(msg.getFilePaths().get(0).getName());
                }
                // The size goes into the view with id tvAuthor, which the holder binds as
                // sizeMusic.
                musicViewHolder.sizeMusic.setText(StringUtil.readableFileSize(msg.getFilePaths().get(0).length()));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the five known XMessage types. Any other type returns -1, which no switch in this
        // adapter handles.
        XMessage m = messages.get(position);
        switch (m.getType()) {
            case file:
                return MESSAGE_TYPE_FILE;
            case photo:
                return MESSAGE_TYPE_IMAGE;
            case video:
                return MESSAGE_TYPE_VIDEO;
            case contact:
                return MESSAGE_TYPE_CONTACT;
            case music:
                return MESSAGE_TYPE_MUSIC;
            default:
                return -1;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Row for generic files. Its checkbox is hidden in this summary list.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumb;
        TextView tvNameFile;
        TextView tvFileSize;
        TextView tvExtension;
        CheckBox checkBox;

        public FileViewHolder(View view) {
            super(view);
            imgThumb = view.findViewById(R.id.imgIcon);
            tvNameFile = view.findViewById(R.id.tvTitle);
            tvFileSize = view.findViewById(R.id.tvFileSize);
            checkBox = view.findViewById(R.id.checkbox);
            tvExtension = view.findViewById(R.id.tvExtension);
        }
    }

    /**
     * Implemented by SummaryActivity, which opens the tapped message's content.
     */
    interface SummaryListener {
        void onItemClicked(XMessage message);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView title;
        TextView tvtSize;
        TextView tvDuration;

        public ImageViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.imgThumb);
            tvtSize = view.findViewById(R.id.tv_file_size);
            title = view.findViewById(R.id.tvName);
            tvDuration = view.findViewById(R.id.tvDuration);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView title;
        TextView tvtSize;
        TextView tvDuration;

        public VideoViewHolder(View v) {
            super(v);
            thumb = v.findViewById(R.id.imgThumb);
            tvtSize = v.findViewById(R.id.tv_file_size);
            title = v.findViewById(R.id.tvName);
            tvDuration = v.findViewById(R.id.tvDuration);
        }
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar_Contact;
        CheckBox checkBox;
        TextView textName;
        TextView texNumber;

        public ContactViewHolder(View view) {
            super(view);
            avatar_Contact = view.findViewById(R.id.avatar_Contact);
            textName = view.findViewById(R.id.textName);
            texNumber = view.findViewById(R.id.textNumber);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }

    /**
     * Music row. Its sizeMusic field points at the layout's tvAuthor view, and that is where the
     * file size is shown.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView sizeMusic;
        TextView tvAlbum;
        ImageView thumbMusic;
        CheckBox checkBox;
        public MusicViewHolder(View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tvTitle);
            sizeMusic = v.findViewById(R.id.tvAuthor);
            tvAlbum = v.findViewById(R.id.tvAlbum);
            thumbMusic = v.findViewById(R.id.ivMusic);
            checkBox= v.findViewById(R.id.checkbox);
        }
    }
}
