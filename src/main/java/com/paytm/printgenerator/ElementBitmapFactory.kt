/*
 * Turns each kind of page element into an ARGB_8888 bitmap for one printed line. Text is laid out
 * with StaticLayout, and images are optionally rotated and fitted. A dash is drawn by rendering a
 * gap bitmap and placing it inside a larger one, and a gap is a plain filled rectangle. Every
 * renderer first asks resolveWidth for its pixel width, which reads the element's weight and fixed
 * width and the width and total weight of the Line it was added to. The element classes call these
 * functions from generateBitmap, and Element caches the result, so each element is normally
 * rendered once.
 */
package com.paytm.printgenerator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import com.paytm.printgenerator.page.DashElement
import com.paytm.printgenerator.page.Element
import com.paytm.printgenerator.page.GapElement
import com.paytm.printgenerator.page.ImageElement
import com.paytm.printgenerator.page.TextElement
import com.paytm.printgenerator.utils.Log2

class ElementBitmapFactory {
    companion object {

        /**
         * Builds a fresh paint on each call; bold is simulated with fake bold, and the colour is
         * set later in renderText because it depends on inversion.
         */
        private fun createTextPaint(element: TextElement): TextPaint {
            val paint = TextPaint()
            paint.isFakeBoldText = element.bold
            paint.textSize = element.textSize.pixels().toFloat()
            paint.strokeWidth = 1f
            paint.isAntiAlias = true
            return paint
        }

        /**
         * The bitmap height is the element's explicit height when non-zero, otherwise the laid-out
         * text height, with 30 used when that comes out zero or negative.
         */
        fun renderText(textElement: TextElement): Bitmap {
            // A null text is rendered as an empty string rather than failing.
            val text = textElement.text ?: ""
            val targetWidth = resolveWidth(textElement)
            val align = toLayoutAlignment(textElement.alignment)
            val paint = createTextPaint(textElement)
            val bounds = Rect()

            Log2.log("Generating Text Elements : Content = $text, Width = $targetWidth, Alignment = ${align.name}, Inverted = ${textElement.dispInvert}")

            paint.getTextBounds(text, 0, text.length, bounds)
            // Inverted text is drawn white so it shows on the black background filled below.
            paint.color = if (textElement.dispInvert) Color.WHITE else Color.BLACK

            // The layout width excludes both paddings, e.g. 384 - 10 - 10 = 364; if the paddings
            // use up the whole width, the full width is kept so the layout never gets a
            // non-positive width.
            val layoutWidth = (targetWidth - textElement.paddingLeft - textElement.paddingRight)
                .let { if (it <= 0) targetWidth else it }

            Log2.log("Using StaticLayout.Builder")
            val staticLayout = StaticLayout.Builder
                .obtain(text, 0, text.length, paint, layoutWidth)
                .setAlignment(align)
                .setIncludePad(false)
                .build()

            val height = if (textElement.height != 0)
                textElement.height
            else
                staticLayout.height

            val bitmap = Bitmap.createBitmap(
                targetWidth,
                if (height <= 0) 30 else height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            canvas.drawColor(if (textElement.dispInvert) Color.BLACK else Color.WHITE)
            // Shifting by paddingLeft places the text inside the left padding; the right padding
            // is kept only through the narrower layout width.
            canvas.translate(textElement.paddingLeft.toFloat(), 0f)
            staticLayout.draw(canvas)
            canvas.save()
            canvas.restore()
            return bitmap
        }

        /**
         * Produces a bitmap of the resolved width whose height is the height of the image actually
         * drawn, placed by alignment and paddings on the element's background colour.
         */
        fun renderImage(imageElement: ImageElement): Bitmap {
            val targetWidth = resolveWidth(imageElement)
            val usableWidth = targetWidth - imageElement.paddingLeft - imageElement.paddingRight
            var resolvedBitmap = imageElement.image

            // A missing image becomes a 1x1 bitmap so the drawing below still has a source; when
            // rotate or createBitmapToFit return null, the unrotated source is used instead.
            resolvedBitmap = if (resolvedBitmap == null) {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            } else if (imageElement.shrinkToFit) {
                // Fitting is given the element height and the width left after padding.
                val rotated = rotate(resolvedBitmap, imageElement.rotate)
                rotated?.let { createBitmapToFit(it, imageElement.height, usableWidth) } ?: resolvedBitmap
            } else {
                rotate(resolvedBitmap, imageElement.rotate) ?: resolvedBitmap
            }

            Log2.log("Generating Image element : Height = ${resolvedBitmap.height}, Width = $targetWidth, background = ${imageElement.backgroundColor.name}, rotation = ${imageElement.rotate.name}, scaled = ${imageElement.shrinkToFit}")

            // The height follows the drawn image, not the element's height field.
            val resultBitmap = Bitmap.createBitmap(targetWidth, resolvedBitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(resultBitmap)

            // When the paddings exceed the width they are ignored for positioning
            val left = if (usableWidth < 0) {
                // Without padding, a 100 px image in 384 px starts at 142 when centred and at 284
                // when right-aligned.
                when (imageElement.alignment) {
                    Alignment.CENTER -> (targetWidth - resolvedBitmap.width) / 2
                    Alignment.LEFT -> 0
                    Alignment.RIGHT -> targetWidth - resolvedBitmap.width
                }
            } else {
                // Offsets here are measured from the left padding, because the canvas is
                // translated by it below; with width 384, paddings 10 and 10 and a 100 px image,
                // CENTER gives (384 - 100 - 20) / 2 = 132, drawn at 142, and RIGHT gives 264,
                // drawn at 274.
                when (imageElement.alignment) {
                    Alignment.CENTER -> {
                        val offset = (targetWidth - resolvedBitmap.width - imageElement.paddingLeft - imageElement.paddingRight) / 2
                        offset
                    }
                    Alignment.LEFT -> 0
                    Alignment.RIGHT -> targetWidth - (imageElement.paddingLeft + resolvedBitmap.width + imageElement.paddingRight)
                }
            }

            canvas.drawColor(imageElement.backgroundColor.toColorInt())
            canvas.translate(if (usableWidth < 0) 0f else imageElement.paddingLeft.toFloat(), 0f)
            // A negative offset, which occurs when the image is wider than the space, is clamped
            // so the image starts at the left edge and is cut off on the right.
            canvas.drawBitmap(resolvedBitmap, left.coerceAtLeast(0).toFloat(), 0f, null)
            canvas.save()
            canvas.restore()
            return resultBitmap
        }

        /**
         * Draws a stroke dashHeight pixels tall inside a bitmap whose height is the element's
         * height, or just dashHeight when that height is 0.
         */
        fun renderDash(dashElement: DashElement): Bitmap {
            val targetWidth = resolveWidth(dashElement)
            val height = if (dashElement.height != 0) dashElement.height else dashElement.dashHeight

            Log2.log("Generating Dash Element : Height = $height, Width = $targetWidth, DashHeight = ${dashElement.dashHeight}, DashWidth = ${dashElement.dashWidth}, Inverted = ${dashElement.dispInvert}")

            val bitmap = Bitmap.createBitmap(targetWidth, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(if (dashElement.dispInvert) Color.BLACK else Color.WHITE)

            // A dash width of 0, or one at least as wide as the element, stretches the dash across
            // the full width.
            val dashWidth = if (dashElement.dashWidth == 0 || dashElement.dashWidth >= targetWidth)
                targetWidth
            else
                dashElement.dashWidth

            // The dash itself is drawn as a gap in the inverted colour
            val dashGap = GapElement(
                dispInvert = !dashElement.dispInvert,
                width = dashWidth,
                height = dashElement.dashHeight
            )

            // The gap belongs to no line, so resolveWidth falls back to its own width, the
            // dashWidth chosen above.
            val dashBitmap = renderGap(dashGap)
            // Centres vertically, e.g. height 5 with a 1 px dash gives top 2; a dash taller than
            // the bitmap starts at 0 and is clipped.
            val top = ((bitmap.height - dashBitmap.height) / 2).takeIf { it >= 0 } ?: 0
            // With width 384 and a 100 px dash, CENTER gives 142 and RIGHT gives 284; negative
            // results clamp to 0.
            val left = when (dashElement.alignment) {
                Alignment.CENTER -> (bitmap.width - dashBitmap.width) / 2
                Alignment.LEFT -> 0
                Alignment.RIGHT -> bitmap.width - dashBitmap.width
            }.takeIf { it >= 0 } ?: 0

            canvas.drawBitmap(dashBitmap, left.toFloat(), top.toFloat(), null)
            canvas.save()
            canvas.restore()
            return bitmap
        }

        /**
         * Fills a bitmap of the resolved width and the element's height, black when inverted and
         * white otherwise; renderDash reuses this to draw the stroke itself.
         */
        fun renderGap(gapElement: GapElement): Bitmap {
            val targetWidth = resolveWidth(gapElement)
            val height = gapElement.height

            Log2.log("Generating Gap Element : Height = $height, Width = $targetWidth, Inverted = ${gapElement.dispInvert}")

            val bitmap = Bitmap.createBitmap(targetWidth, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(if (gapElement.dispInvert) Color.BLACK else Color.WHITE)
            canvas.save()
            canvas.restore()
            return bitmap
        }

        /**
         * Any alignment other than LEFT and RIGHT is centred.
         */
        private fun toLayoutAlignment(alignment: Alignment): Layout.Alignment {
            return when (alignment) {
                Alignment.LEFT -> Layout.Alignment.ALIGN_NORMAL
                Alignment.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
                else -> Layout.Alignment.ALIGN_CENTER
            }
        }

        /**
         * A positive weight wins over a fixed width, and the element gets its share of the parent
         * width by integer division, e.g. 384 * 1 / 3 = 128; otherwise a positive width is used as
         * is, and failing that the whole parent width.
         */
        private fun resolveWidth(element: Element): Int {
            return when {
                element.widthWeight > 0 -> {
                    ((element.parentWidth * element.widthWeight) / element.parentTotalWeight)
                }
                element.width > 0 -> element.width
                else -> element.parentWidth
            }
        }
    }
}
