/*
 * Turns the reason selections in a report bottom dialog into a submission when its submit view is
 * clicked. The class is itself the click handler. On each call it reads the dialog's binding and
 * collects the selected reason views for the current report type, followed by the shared reasons
 * 12 to 15. It joins them into a comma-separated id string and a matching comma-separated text
 * string in the same order. The ids and the free text go to the caller's callback, the texts go
 * with the source label and bookContent to DataAPI.userReportSubmit, and the dialog is dismissed
 * last.
 */
package com.zallario.novel.ui.dialog

import android.view.View
import com.zallario.novel.app.report.DataAPI

/**
 * 举报提交点击事件
 */
class ReportSubmitClick(
    private val reportType: Int, // 举报类型，决定显示哪一组理由
    private val dialog: UserReportBottomDialog,
    private val selectCallBack: (selectTypes: String, reason: String) -> Unit,
    private val reportTypeDes: String, // 举报来源
    private val bookContent: String
) : (View) -> Unit {
    /**
     * Works only from the selected state and text of views in dialog.binding at the moment of the
     * click. Nothing is cached between clicks, so each press rebuilds both strings from scratch,
     * and a second press with the same selections produces the same strings again.
     */
    override fun invoke(view: View) {
        // Holds reason ids joined by commas, for example "16,18". Every append here has a paired
        // append to selectTypeDes, so the nth id and the nth description refer to the same view.
        val selectType = StringBuilder() // 选中的理由类型
        // Holds the display texts of the same reasons, read from each view's text, joined by the
        // same commas.
        val selectTypeDes = StringBuilder() // 选中的理由类型的描述
        // Every view read below comes from this one binding, and reportType decides which of its
        // reason views are consulted.
        val binding = dialog.binding
        // 各举报类型专属的理由
        when(reportType) {
            // Type 1 offers reasons 1 to 3. A comma is added before an id only when something was
            // already appended, so the first selected id never gets a leading comma.
            1->{
                if (binding.tvReason1.isSelected) {
                    selectType.append("1")
                    selectTypeDes.append(binding.tvReason1.text)
                }
                if (binding.tvReason2.isSelected) {
                    if (selectType.isNotEmpty()) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    }
                    selectType.append("2")
                    selectTypeDes.append(binding.tvReason2.text)
                }
                if (binding.tvReason3.isSelected) {
                    if (selectType.isNotEmpty()) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    }
                    selectType.append("3")
                    selectTypeDes.append(binding.tvReason3.text)
                }
            }
            // Type 2 offers reasons 4 to 6. Instead of testing the builder, the separator is
            // decided from which earlier views are selected, so reason 6 gets a comma if 4 or 5 is
            // selected. Example: with 4 unselected and 5 and 6 selected, the result is "5,6".
            2->{
                if (binding.tvReason4.isSelected) {
                    selectType.append("4")
                    selectTypeDes.append(binding.tvReason4.text)
                }
                if (binding.tvReason5.isSelected) {
                    // Checking tvReason4 gives the same result as testing the builder, since 4 is
                    // the only id that can come before 5 in this branch.
                    if (binding.tvReason4.isSelected) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    }
                    selectType.append("5")
                    selectTypeDes.append(binding.tvReason5.text)
                }
                if (binding.tvReason6.isSelected) {
                    if (binding.tvReason4.isSelected) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    } else {
                        if (binding.tvReason5.isSelected) {
                            selectType.append(",")
                            selectTypeDes.append(",")
                        }
                    }
                    selectType.append("6")
                    selectTypeDes.append(binding.tvReason6.text)
                }
            }
            // Type 3 has only reasons 7 and 8, so 8 needs a comma only when 7 is selected.
            3->{
                if (binding.tvReason7.isSelected) {
                    selectType.append("7")
                    selectTypeDes.append(binding.tvReason7.text)
                }
                if (binding.tvReason8.isSelected) {
                    if (binding.tvReason7.isSelected) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    }
                    selectType.append("8")
                    selectTypeDes.append(binding.tvReason8.text)
                }
            }
            // Type 4 follows the same pattern as type 2 with reasons 9 to 11. Selecting 9 and 11
            // gives "9,11".
            4->{
                if (binding.tvReason9.isSelected) {
                    selectType.append("9")
                    selectTypeDes.append(binding.tvReason9.text)
                }
                if (binding.tvReason10.isSelected) {
                    if (binding.tvReason9.isSelected) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    }
                    selectType.append("10")
                    selectTypeDes.append(binding.tvReason10.text)
                }
                // Reason 11 gets a comma when either 9 or 10 was appended. The nested else keeps
                // it to a single comma when both are selected.
                if (binding.tvReason11.isSelected) {
                    if (binding.tvReason9.isSelected) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    } else {
                        if (binding.tvReason10.isSelected) {
                            selectType.append(",")
                            selectTypeDes.append(",")
                        }
                    }
                    selectType.append("11")
                    selectTypeDes.append(binding.tvReason11.text)
                }
            }
            // Types 5 and 6 share one set of reasons, 16 to 21, and use the builder check for
            // separators. Any subset comes out in ascending id order; for example, 17, 19 and 21
            // selected gives "17,19,21".
            5,6->{
                if (binding.tvReason16.isSelected) {
                    selectType.append("16")
                    selectTypeDes.append(binding.tvReason16.text)
                }
                if (binding.tvReason17.isSelected) {
                    if (selectType.isNotEmpty()) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    }
                    selectType.append("17")
                    selectTypeDes.append(binding.tvReason17.text)
                }
                if (binding.tvReason18.isSelected) {
                    if (selectType.isNotEmpty()) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    }
                    selectType.append("18")
                    selectTypeDes.append(binding.tvReason18.text)
                }
                if (binding.tvReason19.isSelected) {
                    if (selectType.isNotEmpty()) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    }
                    selectType.append("19")
                    selectTypeDes.append(binding.tvReason19.text)
                }
                if (binding.tvReason20.isSelected) {
                    if (selectType.isNotEmpty()) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    }
                    selectType.append("20")
                    selectTypeDes.append(binding.tvReason20.text)
                }
                if (binding.tvReason21.isSelected) {
                    if (selectType.isNotEmpty()) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    }
                    selectType.append("21")
                    selectTypeDes.append(binding.tvReason21.text)
                }
            }
            // Types 7, 8, 9 and 10 each use a three-reason group (22–24, 25–27, 28–30 and 31–33)
            // with the same separator rule as type 2.
            7->{
                if (binding.tvReason22.isSelected) {
                    selectType.append("22")
                    selectTypeDes.append(binding.tvReason22.text)
                }
                if (binding.tvReason23.isSelected) {
                    if (binding.tvReason22.isSelected) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    }
                    selectType.append("23")
                    selectTypeDes.append(binding.tvReason23.text)
                }
                if (binding.tvReason24.isSelected) {
                    if (binding.tvReason22.isSelected) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    } else {
                        if (binding.tvReason23.isSelected) {
                            selectType.append(",")
                            selectTypeDes.append(",")
                        }
                    }
                    selectType.append("24")
                    selectTypeDes.append(binding.tvReason24.text)
                }
            }
            8->{
                if (binding.tvReason25.isSelected) {
                    selectType.append("25")
                    selectTypeDes.append(binding.tvReason25.text)
                }
                if (binding.tvReason26.isSelected) {
                    if (binding.tvReason25.isSelected) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    }
                    selectType.append("26")
                    selectTypeDes.append(binding.tvReason26.text)
                }
                if (binding.tvReason27.isSelected) {
                    if (binding.tvReason25.isSelected) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    } else {
                        if (binding.tvReason26.isSelected) {
                            selectType.append(",")
                            selectTypeDes.append(",")
                        }
                    }
                    selectType.append("27")
                    selectTypeDes.append(binding.tvReason27.text)
                }
            }
            9->{
                if (binding.tvReason28.isSelected) {
                    selectType.append("28")
                    selectTypeDes.append(binding.tvReason28.text)
                }
                if (binding.tvReason29.isSelected) {
                    if (binding.tvReason28.isSelected) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    }
                    selectType.append("29")
                    selectTypeDes.append(binding.tvReason29.text)
                }
                if (binding.tvReason30.isSelected) {
                    if (binding.tvReason28.isSelected) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    } else {
                        if (binding.tvReason29.isSelected) {
                            selectType.append(",")
                            selectTypeDes.append(",")
                        }
                    }
                    selectType.append("30")
                    selectTypeDes.append(binding.tvReason30.text)
                }
            }
            10->{
                if (binding.tvReason31.isSelected) {
                    selectType.append("31")
                    selectTypeDes.append(binding.tvReason31.text)
                }
                if (binding.tvReason32.isSelected) {
                    if (binding.tvReason31.isSelected) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    }
                    selectType.append("32")
                    selectTypeDes.append(binding.tvReason32.text)
                }
                if (binding.tvReason33.isSelected) {
                    if (binding.tvReason31.isSelected) {
                        selectType.append(",")
                        selectTypeDes.append(",")
                    } else {
                        if (binding.tvReason32.isSelected) {
                            selectType.append(",")
                            selectTypeDes.append(",")
                        }
                    }
                    selectType.append("33")
                    selectTypeDes.append(binding.tvReason33.text)
                }
            }
        }// 所有举报类型共用的理由
        // Reasons 12 to 15 are checked for every report type after the type-specific group, so
        // they always come last. The builder check matters here because the type-specific part may
        // or may not be empty. Example: type 3 with 8 and 13 selected gives "8,13", and with only
        // 13 selected it gives "13". Any reportType outside 1 to 10 matches no branch above and
        // can only yield these shared ids.
        if (binding.tvReason12.isSelected) {
            if (selectType.isNotEmpty()) {
                selectType.append(",")
                selectTypeDes.append(",")
            }
            selectType.append("12")
            selectTypeDes.append(binding.tvReason12.text)
        }
        if (binding.tvReason13.isSelected) {
            if (selectType.isNotEmpty()) {
                selectType.append(",")
                selectTypeDes.append(",")
            }
            selectType.append("13")
            selectTypeDes.append(binding.tvReason13.text)
        }
        if (binding.tvReason14.isSelected) {
            if (selectType.isNotEmpty()) {
                selectType.append(",")
                selectTypeDes.append(",")
            }
            selectType.append("14")
            selectTypeDes.append(binding.tvReason14.text)
        }
        if (binding.tvReason15.isSelected) {
            if (selectType.isNotEmpty()) {
                selectType.append(",")
                selectTypeDes.append(",")
            }
            selectType.append("15")
            selectTypeDes.append(binding.tvReason15.text)
        }
        // 填写内容
        val other = binding.etReasonOther.text.toString()
        // With nothing selected and no text typed, both the callback and the record call still
        // run, with empty strings.
        selectCallBack(selectType.toString(), other)

         // 记录举报信息给后台
        DataAPI.userReportSubmit(reportTypeDes, selectTypeDes.toString(), other, bookContent)

        // By this point the callback has received the ids and the free text, while
        // DataAPI.userReportSubmit has received the descriptions instead of the ids, along with
        // the source label and bookContent. Dismissing only after both calls means all reads of
        // the binding are finished before the dialog closes.
        dialog.dismiss()
    }
}
