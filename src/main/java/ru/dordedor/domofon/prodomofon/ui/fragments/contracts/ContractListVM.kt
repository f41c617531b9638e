/*
 * ViewModel behind the contract list. getUserData loads the current user over REST, copies user
 * and contract settings into Config, saves user and contracts through RealmHelper, then calls
 * checkPermissions. The alias methods load apartment ranges or send an alias change and save the
 * returned contract. Every result reaches the screen only as a ViewModelState on the shared
 * vmState, and every subscription is added to compositeDisposable.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.contracts

import android.Manifest
import android.app.Application
import android.os.Build
import android.util.Log

import dev.zero.application.Config
import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.logcollector.LogCollector
import dev.zero.application.network.common.RestClient
import dev.zero.application.network.models.AptRanges
import dev.zero.application.network.models.User

import ru.dordedor.domofon.prodomofon.ui.viewmodel.BaseAndroidViewModel
import ru.dordedor.domofon.prodomofon.ui.viewmodel.DialogProgressState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ErrorState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ListProgressState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.handleError
import ru.dordedor.domofon.prodomofon.ui.viewmodel.handleRequestError
import ru.dordedor.domofon.prodomofon.ui.viewmodel.SuccessState
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ViewModelState

class ContractListVM(application: Application) : BaseAndroidViewModel(application) {

    private val TAG = ContractListVM::class.java.simpleName

    /**
     * The SIP flag is read once, when the ViewModel is built, and stays fixed for the life of this
     * client.
     */
    private val restClient = RestClient(Utils.isSipEnabled(application))

    /**
     * Posts PermissionsRequest only when video calls are enabled and at least one of the three
     * checks reports a missing permission. It uses postValue, so it works from any thread.
     * Example: on API 33 without RECORD_AUDIO, the read check is false (33 is not below TIRAMISU),
     * the write check is false (33 > 29), the audio check is true, so a request is posted.
     */
    fun checkPermissions(){

        fun  isExternalStorageNotGranted():Boolean{
            // Below API 33 a missing READ_EXTERNAL_STORAGE counts. From API 33 up this always
            // returns false.
            return  Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                    !Utils.isPermissionGranted(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        fun  isExternalStorageWRITENotGranted():Boolean{
            var value = false
            // WRITE_EXTERNAL_STORAGE is checked only up to API 29. Above that the result stays
            // false.
            if (Build.VERSION.SDK_INT <= 29) {
                value =   !Utils.isPermissionGranted(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            return value
        }


        fun  isRecordAudioNotGranted():Boolean{
            return  !Utils.isPermissionGranted(getApplication(), Manifest.permission.RECORD_AUDIO)
        }
        Utils.p(TAG,"checkPermissions()")

        val isVideoEnabled = Config.isVideoCallEnabled()
        // All three checks run before the condition, even when video is disabled, so each value is
        // ready for the logs below.
        val isExternalStorageWRITENotGranted = isExternalStorageWRITENotGranted()
        val isExternalStorageNotGranted = isExternalStorageNotGranted()
        val isRecordAudioNotGranted = isRecordAudioNotGranted()

        if ( isVideoEnabled &&
            ( isExternalStorageNotGranted || isRecordAudioNotGranted || isExternalStorageWRITENotGranted)
        ) {

            Utils.p(TAG,"isExternalStorageWRITENotGranted: $isExternalStorageWRITENotGranted")
            Utils.p(TAG,"isVideoEnabled: $isVideoEnabled")
            Utils.p(TAG,"isExternalStorageNotGranted: $isExternalStorageNotGranted")
            Utils.p(TAG,"isRecordAudioNotGranted: $isRecordAudioNotGranted")

            vmState.postValue(PermissionsRequest())
        }
    }
     private var user: User? = null

     /**
      * Progress is shown first. On success, Config and the contracts are updated before anything
      * is saved. The Realm callbacks then emit SuccessState, hide the progress and post
      * UpdateDrawerRequest.
      */
     fun getUserData() {
         LogCollector.write("~~~ CONTRACTS_PROGRESS","запрос users/me # показан прогресс")

         Log.e("CATCH_ERROR","ContractList call getUser")
        // Assigning vmState.value is synchronous, and LiveData allows it only on the main thread.
        // So this call and the subscribe callbacks, which also assign value, must run there.
        vmState.value = ListProgressState(true)
        compositeDisposable.add(
            restClient.getUser().subscribe({
                Utils.p(TAG,"getUserData() ${it.id}")
                LogCollector.write("~~~ CONTRACTS_PROGRESS","запрос users/me # данные получены")
                // These Config values are written before checkPermissions and before the Realm
                // saves. Later calls such as the alias methods read the user id back from Config.
                Config.setUserPhone(it.phone  )
                Config.setIsAdmin(it.isAdmin)
                Config.setUserId(it.id)

      
                checkPermissions()

                // Each contract gets a pay link, with the hash query added only when
                // noCaptchaConfirmHash is non-null. isOwnedByUser is true when the contract's
                // userId equals the loaded user's id. Config.hasCamera(true) is set if any
                // contract has a camera, and this loop never sets it back to false.
                it.contracts.forEach { contract ->
                    contract.linkToPay = if (contract.noCaptchaConfirmHash == null) "https://intercom-service.example/pay/${contract.number}" else "https://intercom-service.example/pay/${contract.number}?hash=${contract.noCaptchaConfirmHash}"
                    contract.isOwnedByUser = (contract.userId == it.id)
                    Utils.p(TAG,"hasCamera: ${contract.hasCamera()}")
                    if (contract.hasCamera())
                        Config.hasCamera(true)
                }

                //Получили список контрактов
                user = it

                //Если единственный контракт устанавливаем сразу.
                if (it.contracts.size == 1){
                    // With exactly one contract, it becomes the selected one in Config at once.
                    // With zero or several, the selected contract in Config is left unchanged.
                    val contract = it.contracts[0]
                    var title = contract.number
                    Utils.p("TEST_DRAWER","contract: $title alone here")
                    Config.setContractId(contract.id)
                    Config.setContractNumber(contract.number)
                    Config.setContractAddress(contract.readableAddress)
                    Config.setSipAllowed(contract.isSipAllowed)
                    Config.setSipDevice(contract.isSipDevice)
                }

                // SuccessState carries the whole User and is emitted only from this save callback.
                RealmHelper.updateUser(getApplication(),it){


                    LogCollector.write("~~~ CONTRACTS_PROGRESS","запрос users/me # данные пользователя сохранены, отправлена команда скрыть прогресс")
                 vmState.value =  SuccessState(it)

                }

                RealmHelper.modifyKeys(getApplication(),false)
                RealmHelper.updateContracts(getApplication(),it.contracts){
                    LogCollector.write("~~~ CONTRACTS_PROGRESS","запрос users/me # контракты обновлены, отправлена команда скрыть прогресс")
                    // The progress is hidden and then UpdateDrawerRequest is set right after.
                    // Because each value assignment is dispatched at once, observers see both
                    // states in order.
                    vmState.value = ListProgressState(false)

                    Utils.p(TAG,"getUserData() success ")
                    vmState.value = UpdateDrawerRequest()


                }
             }, {
                Log.e("CATCH_ERROR","get users/me error")
                // The failure only hides the list progress and writes the error's message, cause,
                // suppressed list and stack trace to LogCollector.
                val errorState = handleError(it)
                vmState.value = ListProgressState(false)
                 LogCollector.write("~~~ CONTRACTS_PROGRESS","запрос users/me # ошибка. message: ${errorState.errorMessage}")


                 LogCollector.write("~~~ CONTRACTS_PROGRESS","запрос users/me # ошибка. message: ${it.message}")
                 LogCollector.write("~~~ CONTRACTS_PROGRESS","запрос users/me # ошибка. cause: ${it.cause}")
                 LogCollector.write("~~~ CONTRACTS_PROGRESS","запрос users/me # ошибка. suppressed: ${it.suppressed}")
                 LogCollector.write("~~~ CONTRACTS_PROGRESS","запрос users/me # ошибка. localizedMessage: ${it.localizedMessage}")
                 LogCollector.write("~~~ CONTRACTS_PROGRESS","запрос users/me # ошибка: ${LogCollector.buildStackTraceString(it.stackTrace)}")

             })
        )
    }

    /**
     * The dialog progress is shown first. The returned AptRanges is stamped with the requested
     * contractId before being emitted inside SuccessLoadAliases.
     */
    fun  getRangesForContract(contractId:String) {

        vmState.postValue(DialogProgressState(true))

        compositeDisposable.add(restClient.getRangesForContract(contractId)
            .subscribe({
                it.id = contractId
                vmState.postValue(SuccessLoadAliases(aptRanges = it))
            }, {
                // Failures become an ErrorState built by handleRequestError, with the same second
                // argument used by both alias methods.
                val errorState = handleRequestError(it, 2132017365)
                vmState.postValue(ErrorState(errorState))
            })
        )

    }

    /**
     * The returned contract's ownership is computed against Config.getUserId(), which getUserData
     * sets, so the flag is meaningful only after a user has been loaded. SuccessChangeAlias is
     * posted without waiting for the Realm save, whose callback is empty.
     */
    fun newAliasForContract(contractId: String, alias: Int) {

        vmState.postValue(DialogProgressState(true))
        Utils.p(TAG,"newAliasForContract $contractId")
        compositeDisposable.add(restClient.newAliasForContract(contractId, alias)
            .subscribe({
                Utils.p(TAG,"success update new Alias For Contract $contractId")
                Utils.p(TAG," Contract $it")

                it.isOwnedByUser = (it.userId == Config.getUserId())

                RealmHelper.updateContract(getApplication(), it ){

                }
                vmState.postValue(SuccessChangeAlias())

            }, {
                val errorState = handleRequestError(it, 2132017365)
                vmState.postValue(ErrorState(errorState))
            })
        )

    }

    /**
     * Sends the same request as newAliasForContract and handles it the same way. Only the emitted
     * state, SuccessResetAlias, differs, so observers can tell a reset from a change.
     */
    fun resetAliasForContract(contractId: String, alias: Int) {

        vmState.postValue(DialogProgressState(true))
        Utils.p(TAG,"newAliasForContract $contractId")
        compositeDisposable.add(restClient.newAliasForContract(contractId, alias)
            .subscribe({
                Utils.p(TAG,"success update new Alias For Contract $contractId")
                Utils.p(TAG," Contract $it")

                it.isOwnedByUser = (it.userId == Config.getUserId())
                RealmHelper.updateContract(getApplication(), it ){

                }

                vmState.postValue(SuccessResetAlias())

            }, {
                val errorState = handleRequestError(it, 2132017365)
                vmState.postValue(ErrorState(errorState))
            })
        )
    }
    /**
     * Screen-specific states emitted on vmState. Only SuccessLoadAliases carries data, namely the
     * ranges whose id was set to the requested contract.
     */
    class SuccessLoadAliases( val aptRanges: AptRanges):ViewModelState()
    class SuccessChangeAlias:ViewModelState()
    class SuccessResetAlias:ViewModelState()
    class PermissionsRequest:ViewModelState()
    class UpdateDrawerRequest:ViewModelState()
}
