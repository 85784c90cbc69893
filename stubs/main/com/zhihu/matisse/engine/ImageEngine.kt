// Stand-in for Matisse's image engine type (com.zhihu.matisse.engine): the system picker that the
// Matisse stand-in hands picking to draws its own thumbnails, so nothing is asked of the engine.
package com.zhihu.matisse.engine

interface ImageEngine
