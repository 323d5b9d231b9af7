/*
 * Holds one FAQ entry's id, question and answer, each null until set.
 */
package com.melveno.Model

class Model_Faq {
    var faq_id: String? = null
    var faq_question: String? = null
    var faq_answer: String? = null
}
