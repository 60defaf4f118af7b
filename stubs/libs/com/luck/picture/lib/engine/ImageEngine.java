// Stand-in for PictureSelector 2.x's ImageEngine: the type of the engine the app hands to
// loadImageEngine. The stand-in hands picking to Android's own picker, which draws its own
// thumbnails, so it asks nothing of the engine.
package com.luck.picture.lib.engine;

public interface ImageEngine {
}
