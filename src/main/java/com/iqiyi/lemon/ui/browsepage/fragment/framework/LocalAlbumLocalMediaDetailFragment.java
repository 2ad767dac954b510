/*
 * Abstract marker subclass for local-album media detail screens, with no added behavior.
 */
package com.iqiyi.lemon.ui.browsepage.fragment.framework;

abstract public class LocalAlbumLocalMediaDetailFragment extends LocalMediaDetailFragment {
}
