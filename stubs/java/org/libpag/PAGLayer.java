// Stand-in for libpag (PAG renderer, not served): an editable image layer of a descriptor file.
package org.libpag;

import android.graphics.RectF;

public class PAGLayer {
    public static final int LayerTypeImage = 5;
    private final RectF bounds;

    PAGLayer(RectF bounds) { this.bounds = bounds; }

    public RectF getBounds() { return bounds; }
}
