/*
 * Callback through which a file row reports a click on its item.
 */
package com.elrilin.sharex.ui.file;

import com.elrilin.sharex.module.FilePath;

public interface FileItemClickListener {
    void onFileItemClickListener(String path, FilePath item);
}
