/*
 * Checks seller store and product drafts and parses optional numeric inputs. Each validate
 * function collects every failing rule, keyed by field name, so an empty list means the draft
 * passed.
 */
package com.brasatia.seller.data

/** Input validation for seller drafts. */
object SellerValidators {
    fun validateStoreDraft(draft: SellerStoreDraft): List<ValidationError> = buildList {
        if (draft.verifiedName.trim().length < 2) {
            add(ValidationError("verifiedName", "Factory/company name is required"))
        }
        if (draft.location.trim().length < 2) {
            add(ValidationError("location", "Location is required"))
        }
    }

    fun validateProductDraft(draft: ProductDraft): List<ValidationError> = buildList {
        if (draft.name.trim().length < 2) {
            add(ValidationError("name", "Product name is required"))
        }
        if (draft.description.trim().length < 8) {
            add(ValidationError("description", "Product description is required"))
        }
        if (draft.basePrice.toDoubleOrNull() == null || draft.basePrice.toDouble() <= 0.0) {
            add(ValidationError("basePrice", "Base price must be greater than zero"))
        }
        if (draft.bulkPrice.toDoubleOrNull() == null || draft.bulkPrice.toDouble() <= 0.0) {
            add(ValidationError("bulkPrice", "Bulk price must be greater than zero"))
        }
        // Decimals fail here too: "1.5" gives null from toIntOrNull.
        if (draft.moq.toIntOrNull() == null || draft.moq.toInt() < 1) {
            add(ValidationError("moq", "MOQ must be at least 1"))
        }
    }

    /**
     * Blank or non-numeric text gives null; negatives clamp, so "-3" becomes 0.
     */
    fun parseYearsActive(value: String): Int? = value.trim().toIntOrNull()?.coerceAtLeast(0)

    fun parseLeadTime(value: String): Int? = value.trim().toIntOrNull()?.coerceAtLeast(0)
}
