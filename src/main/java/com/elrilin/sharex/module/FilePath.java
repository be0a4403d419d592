/*
 * A File subclass that carries a file's extension plus display and selection state, so list
 * screens can show, select, open and classify the file. The constructor derives the extension only
 * for a path that is an existing regular file at that moment. getFileIcon, getDataType and getType
 * all switch on that extension in lowercase, so they need it to have been set. getDataType
 * supplies the MIME type for openFile, which wraps the path in a content or file Uri and asks
 * another app to view it. getType sorts the file into a MessageType for sending, while the
 * ISelectedItem methods report every instance as a FILE keyed by its absolute path.
 */
package com.elrilin.sharex.module;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elrilin.sharex.R;
import com.elrilin.sharex.connection_handlers.connection.MessageType;
import com.elrilin.sharex.util.Utils;

import java.io.File;

public class FilePath extends File implements ISelectedItem {
    /**
     * Display and list-state fields that the class never derives itself; callers fill them through
     * the setters or directly, since they are public.
     */
    public Drawable icon;
    public String appName;
    public String folderName;
    /**
     * Stored with one leading dot and in the case found on disk, e.g. ".JPG". It stays null when
     * the path was not an existing regular file at construction, so getExtension, getFileIcon,
     * getDataType and getType must only be used after it is set.
     */
    public String extension;
    /**
     * checked is a separate flag from isCheck below: setChecked and setCheck each change only
     * their own field, and neither one reads the other.
     */
    public boolean visible, checked;


    /**
     * Media details supplied by callers through the setters; nothing in this class computes or
     * reads them.
     */
    String artistName, albumName, durationTime;
    String dateAdded;

    /**
     * Builds the File from the path and, for an existing regular file, records its extension; e.g.
     * "/sdcard/Music/a.MP3" ends with extension ".MP3".
     */
    public FilePath(String path) {
        super(path);
        // isFile() checks the disk at construction time, so a directory or a file that does not
        // exist yet gets no extension, even if it is created later.
        if (isFile()) {
            Uri uri = Uri.fromFile(new File(path));
            // MimeTypeMap works on URL text, so the path is turned into a file Uri first; for
            // "a.MP3" the result is "MP3", the part after the last dot without the dot.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // Stripping any dots and then prefixing one gives a single leading dot, so "MP3" is
            // stored as ".MP3". The case is kept here and lowered only when getExtension reads it.
            setExtension("." + fileExtension.replace(".", ""));
        }
    }

    /**
     * Reads the selection flag written through the ISelectedItem setCheck method; it is
     * independent of isChecked and checked.
     */
    public boolean isCheck() {
        return isCheck;
    }

    @Override
    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * Defaults to false until setCheck is called.
     */
    boolean isCheck;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }


    /**
     * Lowercases on every read, so ".MP3" comes back as ".mp3"; every switch in this class matches
     * lowercase keys only.
     */
    public String getExtension() {
        return extension.toLowerCase();
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * Chooses a drawable resource id from the lowercased extension; extensions that are not listed
     * take the default branch.
     */
    public int getFileIcon() {
        int defaultIcon = R.drawable.icon_files;
        switch (getExtension().toLowerCase()) {
            case ".7z":
            case ".rar":
                defaultIcon = R.drawable.icon_files;
                break;
            case ".apk":
                defaultIcon = R.drawable.icon_files;
                break;

            case ".jar":
            case ".zip":
                defaultIcon = R.drawable.icon_files;
                break;
            case ".3gp":
            case ".mp4":
            case ".mkv":
            case ".flv":
            case ".vob":
            case ".avi":
                defaultIcon = R.drawable.icon_files;
                break;

            case ".mp3":
            case ".wma":
            case ".ogg":
            case ".opus":
            case ".acc":
            case ".m4a":
                defaultIcon = R.drawable.icon_files;
                break;

            case ".jpg":
            case ".jpeg":
            case ".png":
            case ".gif":
                defaultIcon = R.drawable.icon_files;
                break;

            case ".xml":
            case ".json":
            case ".css":
            case ".js":
            case ".php":
            case ".pp":
            case ".asp":
            case ".c":
            case ".cpp":
                defaultIcon = R.drawable.icon_files;
                break;

            case ".txt":
            case ".log":
                defaultIcon = R.drawable.icon_files;
                break;
            case ".xls":
            case ".xlsx":
                defaultIcon = R.drawable.icon_files;
                break;

            case ".ppt":
            case ".pptx":
                defaultIcon = R.drawable.icon_files;
                break;

            case ".doc":
            case ".docx":
                defaultIcon = R.drawable.icon_files;
                break;

            case ".pdf":
                defaultIcon = R.drawable.icon_files;
                break;
            default:
                defaultIcon = R.drawable.icon_files;
                break;

        }
        return defaultIcon;
    }

    /**
     * Maps the lowercased extension to the MIME type that openFile puts on the view intent; e.g.
     * ".docx" gives "application/msword".
     */
    public String getDataType() {
        String fileType = "*/*";
        switch (getExtension().toLowerCase()) {
            case ".apk":
                fileType = "*/*";
                break;
            case ".jpg":
            case ".jpeg":
            case ".tiff":
                fileType = "image/jpeg";
                break;
            case ".png":
            case ".webp":
                fileType = "image/jpeg";
                break;
            case ".gif":
                fileType = "image/gif";
                break;
            case ".tif":
                fileType = "image/jpeg";
                break;
            case ".bmp":
                fileType = "image/jpeg";
                break;
            case ".svg":
                fileType = "image/jpeg";
                break;

            case ".txt":
            case ".php":
            case ".xml":
            case ".jsp":
            case ".json":
            case ".html":
            case ".htm":
            case ".c":
            case ".js":
            case ".cpp":
            case ".py":
            case ".log":
                fileType = "text/plain";
                break;

            case ".doc":
            case ".docx":
                fileType = "application/msword";
                break;

            case ".ppt":
            case ".pptx":
                fileType = "application/vnd.ms-powerpoint";
                break;

            case ".xls":
            case ".xlsx":
                fileType = "application/vnd.ms-excel";
                break;
            case ".rtf":
                fileType = "application/rtf";
                break;
            case ".pdf":
                fileType = "application/pdf";
                break;

            case ".jar":
            case ".gz":
            case ".zip":
                fileType = "application/zip";
                break;
            case ".rar":
                fileType = "application/x-rar-compressed";
                break;
            case ".mid":
            case ".midi":
            case ".mp3":
            case ".aiff":
            case ".weba":
            case ".wav":
            case ".opus":
            case ".pmc":
            case ".oga":
            case ".flac":
            case ".ogg":
            case ".cda":
            case ".aac":
            case ".wma":
                fileType = "audio/x-wav";
                break;


            case ".mp4":
            case ".3gp":
            case ".3g2":
            case ".avi":
            case ".flv":
            case ".mkv":
            case ".ogv":
            case ".ts":
            case ".mpeg":
            case ".webm":
            case ".rmvb":
                fileType = "video/*";
                break;

            default:

                break;
        }
        return fileType;
    }

    /**
     * Asks another app to display this file, using a FileProvider content Uri when it can and a
     * plain file Uri otherwise.
     */
    public void openFile(Context context) {
        try {
            Uri uri;
            try {
                uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(getAbsolutePath()));
            } catch (Exception e) {
                uri = Uri.fromFile(new File(getAbsolutePath()));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The type from getDataType decides which apps match the intent; e.g. ".pdf" yields
            // "application/pdf", so only apps that view PDFs are offered.
            intent.setDataAndType(uri, getDataType());
            // NEW_TASK lets the intent be started from a non-Activity Context, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Grants the receiving app read access to the content Uri; without it, the viewer
            // cannot open a FileProvider stream.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, Utils.getString(R.string.no_found_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sorts the file for sending as music, video, photo or file by its lowercased extension, and
     * anything unlisted becomes file. Example: "clip.MKV" stores ".MKV", which lowercases to
     * ".mkv" and returns video.
     */
    public MessageType getType() {
        switch (extension.toLowerCase()) {
            case ".mp3":
            case ".aac":
            case ".ac3":
            case ".wma":
            case ".ogg":
            case ".flac":
            case ".au":
            case ".it":
            case ".ra":
            case ".rm":
            case ".sw":
            case ".wv":
            case ".xi":
            case ".xm":
            case ".3ga":
            case ".699":
            case ".aif":
            case ".aifc":
            case ".aiff":
            case ".alp":
            case ".amr":
            case ".amz":
            case ".ape":
            case ".awb":
            case ".axa":
            case ".caf":
            case ".cda":
            case ".cue":
            case ".dts":
            case ".f4a":
            case ".f4b":
            case ".gp2":
            case ".gp3":
            case ".gp4":
            case ".gp5":
            case ".gpk":
            case ".gsm":
            case ".gtp":
            case ".kar":
            case ".m3u":
            case ".m4a":
            case ".m4b":
            case ".m4r":
            case ".med":
            case ".mid":
            case ".mka":
            case ".mmf":
            case ".mo3":
            case ".mpc":
            case ".mtm":
            case ".nwc":
            case ".oga":
            case ".pls":
            case ".ram":
            case ".rax":
            case ".rbs":
            case ".s3m":
            case ".sf2":
            case ".sid":
            case ".snd":
            case ".sns":
            case ".spx":
            case ".stm":
            case ".syx":
            case ".tta":
            case ".ult":
            case ".uni":
            case ".vdj":
            case ".vlc":
            case ".voc":
            case ".way":
            case ".wave":
            case ".wax":
            case ".wvc":
            case ".wvx":
            case ".xmf":
            case ".mpga":
            case ".midi":
            case ".xspf":
            case ".psflib":
            case ".minipsf":
            case ".kfn":
            case ".ksf":
            case ".mus":
            case ".ptb":
            case ".rfl":
            case ".sib":
            case ".vpl":
            case ".opus":
            case ".mpcpl":
            case ".sb":

            case ".aax":
            case ".adg":
            case ".df2":
            case ".dss":
            case ".sap":
            case ".sdx":
            case ".svx":
                return MessageType.music;

            case ".avi":
            case ".mp4":
            case ".mkv":
            case ".3gp":
            case ".wmv":
            case ".flv":
            case ".swf":
            case ".dv":
            case ".ts":
            case ".rv":
            case ".qt":
            case ".3g2":
            case ".3gp2":
            case ".3gpx":
            case ".3gpp":
            case ".3gpp2":
            case ".3p2":
            case ".a2e":
            case ".amc":
            case ".are":
            case ".asf":
            case ".asx":
            case ".axv":
            case ".f4v":
            case ".fid":
            case ".flc":
            case ".fli":
            case ".gvp":
            case ".iva":
            case ".m15":
            case ".m2t":
            case ".m2ts":
            case ".m4u":
            case ".m4v":
            case ".mod":
            case ".mov":
            case ".mp2":
            case ".mpe":
            case ".mpg":
            case ".mpl":
            case ".mts":
            case ".nsv":
            case ".ogm":
            case ".ogv":
            case ".qtl":
            case ".rms":
            case ".rvx":
            case ".sdp":
            case ".smi":
            case ".vls":
            case ".viv":
            case ".vob":
            case ".wmx":
            case ".wvp":
            case ".vivo":
            case ".qtrv":
            case ".webm":
            case ".rmvb":
            case ".divx":
            case ".mpeg":
            case ".vdat":
            case ".moov":
            case ".mp4v":
            case ".mpls":
            case ".bdmv":
            case ".anim":
            case ".movie":
            case ".fmpeg":
            case ".mpeg4":
            case ".otrkey":
            case ".gvi":
            case ".ifo":
            case ".kmv":
            case ".qtz":
            case ".tvs":
            case ".wtv":
            case ".arf":
            case ".fbz":
            case ".r3d":
            case ".vep":
            case ".hls":
                return MessageType.video;

            case ".ai":
            case ".jpg":
            case ".pd":
            case ".ps":
            case ".3dm":
            case ".3ds":
            case ".abr":
            case ".bmp":
            case ".cdr":
            case ".cfm":
            case ".cmp":
            case ".dcr":
            case ".dzp":
            case ".emf":
            case ".eps":
            case ".gif":
            case ".ico":
            case ".irs":
            case ".jpeg":
            case ".kom":
            case ".mng":
            case ".mtx":
            case ".mtz":
            case ".ncd":
            case ".nef":
            case ".odg":
            case ".pbw":
            case ".png":
            case ".psd":
            case ".psf":
            case ".raw":
            case ".rd5":
            case ".skp":
            case ".svf":
            case ".svg":
            case ".szn":
            case ".tga":
            case ".thm":
            case ".tif":
            case ".wdp":
            case ".wmf":
            case ".wrl":
            case ".xcf":
            case ".webp":
            case ".svgz":
            case ".sh3d":
            case ".jpgh":
            case ".ma":
            case ".ani":
            case ".apm":
            case ".ase":
            case ".c4d":
            case ".cdg":
            case ".cr2":
            case ".ddd":
            case ".dgn":
            case ".dwf":
            case ".dxf":
            case ".fig":
            case ".fpx":
            case ".i3d":
            case ".ica":
            case ".jps":
            case ".m3d":
            case ".max":
            case ".pat":
            case ".pcs":
            case ".pgm":
            case ".ras":
            case ".rle":
            case ".rpf":
            case ".sai":
            case ".vsd":
            case ".xsf":
            case ".jpgx":
            case ".hip":
            case ".pxs":
            case ".rw2":
            case ".sto":
            case ".sva":
            case ".tiff":
                return MessageType.photo;

            // Documents, archives and APKs are listed but fall through to default, so they get the
            // same file type as unknown extensions.
            case ".html":
            case ".htm":
            case ".txt":
            case ".xml":
            case ".c":
            case ".js":
            case ".py":
            case ".cpp":
            case ".jsp":
            case ".log":
            case ".php":
            case ".json":
            case ".xls":
            case ".xlsx":
            case ".ppt":
            case ".pptx":
            case ".pdf":

            case ".jar":
            case ".gz":
            case ".zip":
            case ".rar":

            case ".apk":

            default:
                return MessageType.file;
        }
    }
    /**
     * Always reports FILE, whatever getType returns, so selection code treats every FilePath as
     * one kind of item.
     */
    @Override
    public Message.CONTENT_TYPE getSelectedType() {
        return Message.CONTENT_TYPE.FILE;
    }

    /**
     * The absolute path is the identity, so two FilePath objects built for the same path return
     * equal identities.
     */
    @Override
    public String getIdentity() {
        return getAbsolutePath();
    }
}
