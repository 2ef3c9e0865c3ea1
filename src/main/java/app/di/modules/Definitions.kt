/*
 * Holds the Koin provider objects that bean definitions call to build each view model, repository,
 * DAO, database and coroutine dispatcher. Each object is a function of the scope and its
 * parameters. The parameters are never used, and dependencies come from scope.get(), so every type
 * they need must be registered where the scope can resolve it. The chain runs from the Context to
 * PhotoDatabase, from PhotoDatabase to PhotoDao, and from ApiRepository, PhotoDao and a
 * CoroutineDispatcher to CameraRepository.
 */
package app.di.modules

import android.content.Context
import app.database.PhotoDao
import app.database.PhotoDatabase
import app.repository.camera.CameraRepository
import com.allevan.jterejsjs.jjdheegs.AuthViewModel
import com.app.ui.FeedbackViewModel
import com.app.ui.RecognitionViewModel
import com.client.viewmodel.LoginViewModel
import com.client.viewmodel.SealViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import network.api.ApiRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// The providers that ModuleInit and ServicesModule hand to their bean definitions.

object FeedbackDefinition : (Scope, DefinitionParameters) -> FeedbackViewModel {
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = FeedbackViewModel(scope.get())
}

object LoginDefinition : (Scope, DefinitionParameters) -> LoginViewModel {
    /**
     * LoginViewModel and SealViewModel take no dependencies, so each call builds a fresh instance
     * with nothing resolved.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = LoginViewModel()
}

object SealDefinition : (Scope, DefinitionParameters) -> SealViewModel {
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = SealViewModel()
}

object RecognitionDefinition : (Scope, DefinitionParameters) -> RecognitionViewModel {
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = RecognitionViewModel(scope.get())
}

object AuthDefinition : (Scope, DefinitionParameters) -> AuthViewModel {
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = AuthViewModel(scope.get())
}

object ServiceFactoryTwo : (Scope, DefinitionParameters) -> ApiRepository {
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = ApiRepository()
}

object ServiceFactoryThreeProvider : (Scope, DefinitionParameters) -> CameraRepository {
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) =
        CameraRepository(scope.get(), scope.get(), scope.get())
}

object ServiceFactoryFourProvider : (Scope, DefinitionParameters) -> PhotoDao {
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = PhotoDao(scope.get())
}

object ServiceFactoryFiveProvider : (Scope, DefinitionParameters) -> PhotoDatabase {
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = PhotoDatabase(scope.get<Context>())
}

// 数据库读写所在的线程
object ServiceDefinitionTwoProvider : (Scope, DefinitionParameters) -> CoroutineDispatcher {
    /**
     * CameraRepository runs each DAO call in withContext on this dispatcher, which keeps SQLite
     * work off the caller's thread.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = Dispatchers.IO
}
