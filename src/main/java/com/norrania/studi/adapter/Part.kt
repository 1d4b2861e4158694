/*
 * A piece of content flagged as LaTeX, HTML or both; each flag defaults to false.
 */
package com.norrania.studi.adapter

data class Part(
    val content: String,
    val isLatex: Boolean = false,
    val isHtml: Boolean = false
)
