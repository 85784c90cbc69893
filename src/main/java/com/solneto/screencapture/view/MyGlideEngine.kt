package com.solneto.screencapture.view

import com.zhihu.matisse.engine.ImageEngine

/**
 * The picker's image engine; the system picker that picking is handed to draws its own
 * thumbnails, so there is nothing for Glide to load here.
 */
class MyGlideEngine : ImageEngine
