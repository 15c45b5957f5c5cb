/*
 * Returns a seller file's id, packaged as a reusable function object.
 */
package com.brasatia.seller.ui.files

import com.brasatia.seller.data.SellerFileAsset

internal object SellerFileIdSelector : (SellerFileAsset) -> String {
    override fun invoke(file: SellerFileAsset) = file.id
}
