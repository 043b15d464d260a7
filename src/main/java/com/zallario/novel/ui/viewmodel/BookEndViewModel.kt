package com.zallario.novel.ui.viewmodel

import com.zallario.base.base.BaseViewModel
import com.zallario.novel.app.repo.AppRepository

class BookEndViewModel(private val repository: AppRepository) : BaseViewModel()
