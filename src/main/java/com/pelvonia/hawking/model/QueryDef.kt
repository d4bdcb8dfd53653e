package com.pelvonia.hawking.model

import com.pelvonia.hawking.util.splitByRegex

data class QueryDef(

    val name: String,

    val query: String,

    val isDefault: Boolean,

    val subQueryDefs: List<SubQueryDef>
) {

    /**
     * Any token equal to "%" plus a sub-query name is dropped, and only the whitespace before it is
     * kept.
     */
    val defaultQuery: String get() = 
    query.splitByRegex("\\p{Zs}+").joinToString("") { (whitespace, token) ->
    
        if (subQueryDefs.any { "%${it.name}" == token }) {
        
            whitespace
        
        } else {
        
            whitespace + token
        }
    }
}
