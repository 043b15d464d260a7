/*
 * Declares two Koin modules: repositoryModule supplies one shared AppRepository, and
 * viewModelModule builds the view models, each resolving its constructor argument through get().
 * Both modules have to be loaded into the same Koin context, or the factories that ask for
 * AppRepository fail to resolve it.
 */
package com.zallario.novel.app.di

import com.zallario.novel.app.repo.AppRepository
import com.zallario.novel.ui.viewmodel.BookCategoryViewModel
import com.zallario.novel.ui.viewmodel.BookEndViewModel
import com.zallario.novel.ui.viewmodel.BookHistoryViewModel
import com.zallario.novel.ui.viewmodel.BookShelfViewModel
import com.zallario.novel.ui.viewmodel.BookStoreViewModel
import com.zallario.novel.ui.viewmodel.ListenBookViewModel
import com.zallario.novel.ui.viewmodel.MainViewModel
import com.zallario.novel.ui.viewmodel.MineViewModel
import com.zallario.novel.ui.viewmodel.OrderViewModel
import com.zallario.novel.ui.viewmodel.ReadViewModel
import com.zallario.novel.ui.viewmodel.SearchViewModel
import com.zallario.novel.ui.viewmodel.SplashViewModel
import com.zallario.novel.ui.viewmodel.VipViewModel
import org.koin.dsl.module

/**
 * factory builds a new instance on each request, so two lookups of the same view model get
 * separate objects.
 */
val viewModelModule = module {
    factory { SearchViewModel(get()) }
    factory { BookStoreViewModel(get()) }
    factory { BookShelfViewModel(get()) }
    factory { SplashViewModel(get()) }
    factory { BookHistoryViewModel(get()) }
    factory { ReadViewModel(get()) }
    factory { BookCategoryViewModel(get()) }
    factory { MineViewModel(get()) }
    factory { ListenBookViewModel(get()) }
    factory { MainViewModel(get()) }
    factory { VipViewModel(get<AppRepository>()) }
    factory { OrderViewModel(get<AppRepository>()) }
    factory { BookEndViewModel(get<AppRepository>()) }
}

val repositoryModule = module {
    // single creates AppRepository once, lazily on first request, and returns that same instance
    // to every later lookup.
    single { AppRepository() }
}
