/*
 * Holds one process-wide set of background data loaders, handed out by Instance, and the Handler
 * they all post results to. StrartLoader creates or resets ThreadLoaders for ads, recommended
 * sites, categories and companies, each driven by its own LoaderConfig, and builds the two company
 * search helpers on top of the company loader. The config methods each pair a config runnable with
 * a ConfigLoader and register the loader as the runnable's receiver before starting it.
 * DestroyLoader exits and drops every data loader, after which the getters return null until
 * StrartLoader runs again.
 */
package com.sellara.loaddata;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class LoaddataBackground {
    
    static final String TAG="LoaddataBackground";
    
    private static LoaddataBackground sInstants = null;
    private ThreadLoader mCategory = null;
    private ThreadLoader mCompany = null;
    private ThreadLoader mAds = null;
    private ThreadLoader mRecommend = null;
    private SearchCompanyLoader mSearchCompany = null; 
    /**
     * new Handler() binds to the looper of the thread that first calls Instance, so every result
     * posted by the loaders and config runnables is delivered on that thread.
     */
    private Handler handler = new Handler();
    private Context mAppContext = null;
    
    private ConfigLoader mConfigLoader = null;
    private ConfigLoader mConfigLoaderEx = null;
    private SearchCompanyLocally mSearchCompanyLocally = null;
    
    private LoaddataBackground(){
    }
    
    public void StartLoadConfig(final Context appcontext){
        // The application context is passed on so the loaders do not hold on to an Activity given
        // by the caller.
        Context mAppContext = appcontext.getApplicationContext();
        LoadConfigRunnable lc = new LoadConfigRunnable(handler,mAppContext);
        mConfigLoader = new ConfigLoader(mAppContext,handler,lc);
        // requestconfig runs before StartLoader: if the config is already valid the loader gets
        // ConfigLoadComplete at once, otherwise it is kept as the receiver for the runnable's
        // later post.
        lc.requestconfig(mConfigLoader);
        mConfigLoader.StartLoader();
    }
    
    public void StartLoadSiteConfig(final Context appcontext){
        Context mAppContext = appcontext.getApplicationContext();
        LoadSiteConfigRunnable lc = new LoadSiteConfigRunnable(handler,mAppContext);
        // Writes the same mConfigLoader field as StartLoadConfig, so getConfigLoader returns
        // whichever of the two was started last.
        mConfigLoader = new ConfigLoader(mAppContext,handler,lc);
        lc.requestconfig(mConfigLoader);
        mConfigLoader.StartLoader();
    }
    
    public void StartLoadConfigEx(final Context appcontext){
        Context mAppContext = appcontext.getApplicationContext();
        LoadConfigExRunnable lc = new LoadConfigExRunnable(handler,mAppContext);
        mConfigLoaderEx = new ConfigLoader(mAppContext,handler,lc);
        lc.requestconfig(mConfigLoaderEx);
        mConfigLoaderEx.StartLoader();
    }
    
    public void StrartLoader(final Context context) {
        Context Ctx = context.getApplicationContext();
        // The locally saved channel ID is loaded only while ConfigUtils reports the config as not
        // yet valid.
        if(!ConfigUtils.IsConfigValid())
            ConfigUtils.LoadLocalChannelID(Ctx);

        StartLoadData(Ctx);
    }
    
    
    private void StartLoadData(final Context appcontext){
        final Context Ctx = appcontext;
        
        LoaderConfig adsconfig = new MicroSiteAdsLoadConfig();
        // Each loader is built once and later reset with a fresh config, so a caller holding the
        // object returned by a getter keeps the same instance across restarts.
        if(mAds == null){
            Log.v(TAG, "Create MicroSiteAds loader");
            mAds = new ThreadLoader(handler,adsconfig,Ctx);
        }
        else{
            mAds.resetloader(adsconfig,Ctx);
        }
        
        LoaderConfig recommendconfig = new RecommendSiteConfig();
        if(mRecommend == null){
            Log.v(TAG, "Create RecommendSite loader");
            mRecommend = new ThreadLoader(handler,recommendconfig,Ctx);
        }
        else{
            mRecommend.resetloader(recommendconfig,Ctx);
        }
        
        LoaderConfig catetoryconfig = new CategoryLoaderConfig("0","1","0","0");
        if(mCategory == null){
            Log.v(TAG, "Create Category loader");
            mCategory = new ThreadLoader(handler,catetoryconfig,Ctx);
        }
        else{
            mCategory.resetloader(catetoryconfig,Ctx);
        }
        
        StrartCompanyLoader(Ctx);
    }
    
    public void StrartCompanyLoader(final Context appcontext){
        final Context Ctx = appcontext.getApplicationContext();
        LoaderConfig companyconfig = new CompanyLoaderConfig();
        if(mCompany == null){
            Log.v(TAG, "Create company loader");
            mCompany = new ThreadLoader(handler,companyconfig,Ctx);
        }
        else{
            mCompany.resetloader(companyconfig,Ctx);
        }
        
        // The search helpers are created only when missing and keep the company loader they were
        // given; resetloader reuses that object, and DestroyLoader nulls the helpers with it, so
        // the next start rebuilds them on the new company loader.
        if(mSearchCompany == null){
            Log.v(TAG, "Create SearchCompany loader");
            mSearchCompany = new SearchCompanyLoader(mCompany);
        }
        
        if(mSearchCompanyLocally == null){
            Log.v(TAG, "Create SearchCompanyLocally");
            mSearchCompanyLocally = new SearchCompanyLocally(mCompany);
        }
    }
    
    /**
     * Each loader is exited before its field is nulled; the config loaders are left as they are.
     */
    public void DestroyLoader(){
        if(mAds != null){
            mAds.ExitLoader();
            mAds = null;
        }
        
        if(mRecommend != null){
            mRecommend.ExitLoader();
            mRecommend = null;
        }
        
        if(mCategory != null){
            mCategory.ExitLoader();
            mCategory = null;
        }
        
        if(mCompany != null){
            mCompany.ExitLoader();
            mCompany = null;
        }
        
        if(mSearchCompany != null){
            mSearchCompany.DestroyLoader();
            mSearchCompany = null;
        }
        
        if(mSearchCompanyLocally != null){
            mSearchCompanyLocally.DestroyLoader();
            mSearchCompanyLocally = null;
        }
    }
    
    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static LoaddataBackground Instance(){
        if(sInstants == null){
            Log.v(TAG, "Create LoaddataBackground");
            sInstants = new LoaddataBackground();
        }
        return sInstants;
    }
    
    public ContentDataProvider getCategory(){
        return mCategory;
    }
    
    public ContentDataProvider getCompany(){
        return mCompany;
    }
    
    public ContentDataProvider getAds(){
        return mAds;
    }
    
    public ContentDataProvider getRecommend(){
        return mRecommend;
    }
    
    public SearchCompanyLoader getSearchCompanyLoader(){
        return mSearchCompany;
    }
    
    public ConfigLoader getConfigLoader(){
        return mConfigLoader;
    }
    
    public SearchCompanyLocally getSearchCompanyLocally(){
        return mSearchCompanyLocally;
    }

    public ConfigLoader getConfigLoaderEx() {
        return mConfigLoaderEx;
    }
}
