package com.pelvonia.hawking.model

import com.pelvonia.hawking.util.splitByRegex

data class QueryDef(

    val name: String,

    val query: String,

    val isDefault: Boolean,

    val subQueryDefs: List<SubQueryDef>
) {

    /**
     * Any separator equal to "%" plus a sub-query name is dropped, and only the preceding part is
     * kept.
     */
    val defaultQuery: String get() = 
    query.splitByRegex("\\p{Zs}+").joinToString("") { (part, whitespace) ->
    
        if (subQueryDefs.any { "%${it.name}" == whitespace }) {
        
            part
        
        } else {
        
            part + whitespace
        }
    }
}
