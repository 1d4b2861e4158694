/*
 * Wraps the full list of prompt categories in one object.
 */
package com.norrania.studi.data

data class prompts(
    val prompt_category:List<PromptCategory>
)
