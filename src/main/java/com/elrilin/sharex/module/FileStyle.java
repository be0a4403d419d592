/*
 * Orders file lists with directories first, then by name.
 */
package com.elrilin.sharex.module;

import java.util.Comparator;

public class FileStyle implements Comparator<FilePath> {

    @Override
    public int compare(FilePath lhs, FilePath rhs) {
        // A directory ranks 1 and a file 2, so a directory against a file gives 1 - 2 = -1,
        // placing the directory first.
        int left = lhs.isDirectory() ? 1 : 2;
        int right = rhs.isDirectory() ? 1 : 2;

        if (left == right) {
            // String.compareTo is case-sensitive, so "B" sorts before "a".
            return lhs.getName().compareTo(rhs.getName());
        } else {
            return left - right;
        }
    }

}
